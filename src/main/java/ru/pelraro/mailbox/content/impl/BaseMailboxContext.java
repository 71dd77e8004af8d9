package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * A mailbox context over a profile, looking at its inbox unless a folder is given.
 */
public class BaseMailboxContext implements MailboxContext {

    /**
     * Null only when a caller passes null; isFeatureSupported then reports nothing as supported.
     */
    private final MailboxProfile mProfile;
    private final long mFolderId;

    public BaseMailboxContext(MailboxProfile profile) {
        // A folder id of 0 stands for "no folder given", which this class reads as the inbox.
        this(profile, 0L);
    }

    public BaseMailboxContext(MailboxProfile profile, long folderId) {
        mProfile = profile;
        mFolderId = folderId;
    }

    /**
     * The context of the stored profile of the account, or null if the app keeps no such profile.
     */
    public static MailboxContext from(Account account, Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getAccountFromDB(account.name);
        return profile == null ? null : new BaseMailboxContext(profile);
    }

    @Override
    public MailboxProfile getProfile() {
        return mProfile;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    @Override
    public HttpTransport getTransport() {
        // A new transport on every call; no state is shared between calls.
        return new LegacyHttpTransport();
    }

    @Override
    public <P> boolean isFeatureSupported(MailFeature<P> feature, P... params) {
        // Without an account no feature is there.
        if (mProfile == null) {
            return false;
        }
        // Every requirement must hold, so a feature with no requirements is supported whenever
        // there is a profile.
        for (MailFeature.FeatureRequirement<P> requirement : feature.getRequirements()) {
            if (!requirement.isSatisfied(this, params)) {
                return false;
            }
        }
        return true;
    }
}
