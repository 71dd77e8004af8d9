package ru.pelraro.fragments.mailbox;

/**
 * Base of the mail list screens: the shown items by their ids, the edit mode callbacks, and the undo bar of the
 * edits that edit mode starts.
 */
public abstract class MailsAbstractFragment extends UndoHandlerFragment implements EditModeCallbacks {

    /**
     * The items this list shows, looked up by their ids.
     */
    public abstract MailItemsProvider getItemsProvider();
}
