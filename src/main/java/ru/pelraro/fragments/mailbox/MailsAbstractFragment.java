package ru.pelraro.fragments.mailbox;

import android.support.v4.app.Fragment;

/**
 * Base of the mail list screens: the shown items by their ids, and the edit mode callbacks.
 */
public abstract class MailsAbstractFragment extends Fragment implements EditModeCallbacks {

    public abstract MailItemsProvider getItemsProvider();
}
