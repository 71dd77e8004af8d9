/*
 * Immutable pairing of a UI role with the string resource used as its title; the package-private
 * constructor keeps creation inside this package.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.StringRes;

public class RoleTitle {
    private final UiRole role;
    @StringRes
    private final int titleResId;

    RoleTitle(UiRole role, @StringRes int titleResId) {
        this.role = role;
        this.titleResId = titleResId;
    }

    public UiRole getRole() {
        return role;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
