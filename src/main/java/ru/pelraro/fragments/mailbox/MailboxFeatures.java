/*
 * Feature check that returns true for any context.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

public class MailboxFeatures {
    public static boolean isEnabled(Context context) {
        return true;
    }
}
