/*
 * Immutable snapshot of a message send's notification state, passed along with progress updates.
 * Values come from the constructor or from the Builder, whose build forwards every field to it.
 * The change time is not a parameter; it is read from the system clock when the object is made.
 * Builder setters return the builder itself, so calls can be chained.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailapp.service.sendmessage.NotificationContext;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;

public class SendMessageProgressDetachableStatus {

    private final NotificationContext mNotificationContext;
    private final NotificationType mCurrentOperationStatus;
    private final int mMessagesQueueSize;
    private final String mMessageAccount;
    private final int mNotificationId;
    private final long mSendParamsId;
    private final String mUniqueMessageId;
    /**
     * Milliseconds since the epoch at construction, so for a Builder this is the moment build
     * runs, not when the setters were called.
     */
    private final long mChangeTime;

    /**
     * Parameters are stored as given, with no null or range checks.
     */
    public SendMessageProgressDetachableStatus(NotificationContext notificationContext,
                                               NotificationType currentOperationStatus, int messagesQueueSize,
                                               String messageAccount, int notificationId, long sendParamsId,
                                               String uniqueMessageId) {
        mNotificationContext = notificationContext;
        mCurrentOperationStatus = currentOperationStatus;
        mMessagesQueueSize = messagesQueueSize;
        mMessageAccount = messageAccount;
        mNotificationId = notificationId;
        mSendParamsId = sendParamsId;
        mUniqueMessageId = uniqueMessageId;
        mChangeTime = System.currentTimeMillis();
    }

    public NotificationType getCurrentOperationStatus() {
        return mCurrentOperationStatus;
    }

    public NotificationContext getNotificationContext() {
        return mNotificationContext;
    }

    public int getMessagesQueueSize() {
        return mMessagesQueueSize;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public String getMessageAccount() {
        return mMessageAccount;
    }

    public long getSendParamsId() {
        return mSendParamsId;
    }

    public String getUniqueMessageId() {
        return mUniqueMessageId;
    }

    public long getChangeTime() {
        return mChangeTime;
    }

    @Override
    public String toString() {
        // Only the notification context and the status are printed; the other fields do not
        // appear.
        final StringBuilder sb = new StringBuilder("Status{");
        sb.append("mNotificationContext=").append(mNotificationContext);
        sb.append(", mCurrentOperationStatus=").append(mCurrentOperationStatus);
        sb.append('}');
        return sb.toString();
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * Mutable collector of the same fields; any setter left uncalled passes null or 0 through
     * build, with no check.
     */
    public static class Builder {

        private NotificationContext mNotificationContext;
        private NotificationType mCurrentOperationStatus;
        private int mMessagesQueueSize;
        private String mMessageAccount;
        private int mNotificationId;
        private long mSendParamsId;
        private String mUniqueMessageId;

        public Builder() {
        }

        public Builder setNotificationContext(NotificationContext notificationContext) {
            mNotificationContext = notificationContext;
            return this;
        }

        public Builder setCurrentOperationStatus(NotificationType currentOperationStatus) {
            mCurrentOperationStatus = currentOperationStatus;
            return this;
        }

        public Builder setMessagesQueueSize(int messagesQueueSize) {
            mMessagesQueueSize = messagesQueueSize;
            return this;
        }

        public Builder setMessageAccount(String messageAccount) {
            mMessageAccount = messageAccount;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            mNotificationId = notificationId;
            return this;
        }

        public Builder setSendParamsId(long sendParamsId) {
            mSendParamsId = sendParamsId;
            return this;
        }

        public Builder setUniqueMessageId(String uniqueMessageId) {
            mUniqueMessageId = uniqueMessageId;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a new snapshot with the current values and a
         * fresh change time.
         */
        public SendMessageProgressDetachableStatus build() {
            return new SendMessageProgressDetachableStatus(mNotificationContext, mCurrentOperationStatus,
                    mMessagesQueueSize, mMessageAccount, mNotificationId, mSendParamsId, mUniqueMessageId);
        }
    }
}
