/*
 * Answers, as the string "true" or "false", whether meta threads are enabled for the profile of
 * the current mailbox context. The argument is not read. abort() reports whether the last
 * evaluation found no profile.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.content.MailboxProfile;

public class IsMetaThreadsEnabledForCurrentAccountEvaluator {

    public static final String CLASS_NAME = "ru.pelraro.mailbox.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator";

    private final Context mContext;
    private boolean mIsAborted;

    public IsMetaThreadsEnabledForCurrentAccountEvaluator(Context context) {
        mContext = context;
    }

    public String evaluate(String value) {
        final MailboxProfile profile = CommonDataManager.from(mContext).getMailboxContext().getProfile();
        // Overwritten on every call, so abort() reflects only the most recent evaluate; with no
        // profile the preference is not consulted and the answer is "false".
        mIsAborted = profile == null;
        return !mIsAborted && ThreadPreferenceActivity.isMetaThreadsEnabled(mContext, profile) ? "true" : "false";
    }

    public String evaluate(Object value) {
        // The cast succeeds for null or a String and throws ClassCastException for any other type.
        return evaluate((String) value);
    }

    public boolean abort() {
        return mIsAborted;
    }
}
