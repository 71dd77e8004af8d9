/*
 * Holds one drawer row for an account in four final fields and gives it value equality, so two
 * rows are equal only when profile, name, unread count and sign-in flag all match, and their
 * hashes then agree.
 */
package ru.pelraro.fragments.adapter;

import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * An account row of the mailbox drawer: the account, its owner's name, its unread count and whether it must
 * sign in again.
 */
public class AdapterFolderItem implements AdapterMailItem {
    private final MailboxProfile profile;
    private final String fullName;
    private final int unreadCount;
    private final boolean needToAuth;

    public AdapterFolderItem(MailboxProfile profile, String fullName, int unreadCount, boolean needToAuth) {
        this.profile = profile;
        this.fullName = fullName;
        this.unreadCount = unreadCount;
        this.needToAuth = needToAuth;
    }

    public MailboxProfile getProfile() {
        return profile;
    }

    public String getFullName() {
        return fullName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isNeedToAuth() {
        return needToAuth;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also turns away null, so equals(null) is false without a separate
        // check.
        if (!(o instanceof AdapterFolderItem)) {
            return false;
        }
        AdapterFolderItem that = (AdapterFolderItem) o;
        return unreadCount == that.unreadCount && needToAuth == that.needToAuth
                && Objects.equals(profile, that.profile) && Objects.equals(fullName, that.fullName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal rows always share a hash
        // code.
        return Objects.hash(profile, fullName, unreadCount, needToAuth);
    }
}
