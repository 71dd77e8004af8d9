package ru.pelraro.ui;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * What the user chooses on the mailbox screen's drawer.
 */
public interface MailboxUiCallbacks {
    /**
     * Called with the profile the user picked in the drawer.
     */
    void onProfileSelected(MailboxProfile mailboxProfile);
}
