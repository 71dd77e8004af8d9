package ru.pelraro.util.push;

/**
 * Which new-mail notifications to clear: those of an account, of the given messages only when ids are set.
 */
public class ClearNotificationParams {

    private final String mAccount;
    private final String[] mMessageIds;

    private ClearNotificationParams(String account, String[] messageIds) {
        mAccount = account;
        // The array is kept as passed, so later changes by the caller show here.
        mMessageIds = messageIds;
    }

    public String getAccount() {
        return mAccount;
    }

    /**
     * Null for all of the account's.
     */
    public String[] getMessageIds() {
        return mMessageIds;
    }

    public static class Builder {
        private final String mAccount;
        private String[] mMessageIds;

        public Builder(String account) {
            mAccount = account;
        }

        /**
         * Unset, the ids stay null, which getMessageIds documents as all of the account's
         * notifications.
         */
        public Builder setMessageIds(String[] messageIds) {
            mMessageIds = messageIds;
            return this;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(mAccount, mMessageIds);
        }
    }
}
