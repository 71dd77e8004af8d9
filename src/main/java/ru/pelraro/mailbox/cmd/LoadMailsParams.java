/*
 * Holds the fixed inputs of one list load. Equality and hashing use the account's login instead of
 * the mailbox context object, so two loads of the same page for the same account compare equal
 * even when their contexts are different objects.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * What to load for a list: the account, the container (folder id, thread id), the page (offset, limit), the
 * container's last-modified mark known to the app and how the load was asked for.
 */
public class LoadMailsParams<ID> {

    private final MailboxContext mMailboxContext;
    private final ID mContainerId;
    private final int mOffset;
    private final int mLimit;
    private final long mLastModified;
    private final boolean mForceRefreshMessages;
    private final boolean mUserKnown;
    private final boolean mResetNewEmailsCounter;

    /**
     * The shortest form gives a user-known load with the new-mail counter left alone. It keeps the
     * defaults below: last-modified 0 and no forced refresh.
     */
    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit) {
        this(mailboxContext, containerId, offset, limit, true, false);
    }

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, boolean userKnown,
                           boolean resetNewEmailsCounter) {
        // A last-modified mark of 0 means the app knows no mark for the container.
        this(mailboxContext, containerId, offset, limit, 0, false, userKnown, resetNewEmailsCounter);
    }

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, long lastModified,
                           boolean forceRefreshMessages, boolean userKnown, boolean resetNewEmailsCounter) {
        mMailboxContext = mailboxContext;
        mContainerId = containerId;
        mOffset = offset;
        mLimit = limit;
        mLastModified = lastModified;
        mForceRefreshMessages = forceRefreshMessages;
        mUserKnown = userKnown;
        mResetNewEmailsCounter = resetNewEmailsCounter;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    /**
     * The login is read from the profile on every call, so the context and its profile must be
     * non-null whenever this, equals or hashCode runs.
     */
    public String getAccount() {
        return mMailboxContext.getProfile().getLogin();
    }

    public ID getContainerId() {
        return mContainerId;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLimit() {
        return mLimit;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isForceRefreshMessages() {
        return mForceRefreshMessages;
    }

    public boolean isUserKnown() {
        return mUserKnown;
    }

    public boolean shouldResetNewEmailsCounter() {
        return mResetNewEmailsCounter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoadMailsParams)) {
            return false;
        }
        LoadMailsParams<?> that = (LoadMailsParams<?>) o;
        // Every field except the context object is compared, and the context is compared by login
        // only. The instanceof test lets a subclass instance compare equal to a plain one.
        return mOffset == that.mOffset && mLimit == that.mLimit && mLastModified == that.mLastModified
                && mForceRefreshMessages == that.mForceRefreshMessages && mUserKnown == that.mUserKnown
                && mResetNewEmailsCounter == that.mResetNewEmailsCounter
                && Objects.equals(mContainerId, that.mContainerId) && Objects.equals(getAccount(), that.getAccount());
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal params always give equal
        // hashes. Params that differ only in the three flags share a hash.
        return Objects.hash(getAccount(), mContainerId, mOffset, mLimit, mLastModified);
    }

    @Override
    public String toString() {
        // Prints only the container and page, leaving out the account and flags.
        return "LoadMailsParams{container=" + mContainerId + ", offset=" + mOffset + ", limit=" + mLimit + "}";
    }
}
