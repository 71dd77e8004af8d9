/*
 * Passes the unboxed AppFlags.shortcutBadgeEnabled to a library call; the flag must be non-null,
 * or unboxing throws NullPointerException.
 */
package ru.pelraro;

import ru.pelraro.mailapp.AppFlags;

class ShortcutBadgeSetup implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        me.leolin.shortcutbadger.a_2.a(AppFlags.shortcutBadgeEnabled.booleanValue());
    }
}
