package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;

/**
 * The reader activity's toolbar as the message screen drives it: which message it shows, the padding under it, and
 * the contact card of an address.
 */
public interface ActionBarController {

    void onMailShown(String mailId);

    void onProtectedMailShown(String mailId);

    void setMessageId(String mailId);

    boolean isMessageOpened(String mailId);

    void invalidateToolbar();

    void updateState();

    /**
     * The content padding that keeps content below the toolbar, for the given toolbar visibility.
     */
    int getTopPadding(boolean isToolbarVisible);

    void showContactInfo(ContactInfoFragment.ContactInfo info);
}
