/*
 * Base access event for dialogs that close whenever access fails. PIN denial, auth denial and a
 * data manager that is not ready each run the inherited handling first and then dismiss the owning
 * dialog. Cancellation dismisses the owner only if it still exists and always returns true.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailboxProfile;

abstract class FilterDialogFragmentAccessEvent<T extends AccessDialogFragment, C> extends FragmentAccessEvent<T, C> {

    protected FilterDialogFragmentAccessEvent(T dlg) {
        super(dlg);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack holder) {
        super.onPinAccessDenied(holder);
        // getOwnerOrThrow is used here, so these paths assume the dialog is still present when
        // access fails.
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack holder, MailboxProfile currentProfile) {
        super.onAuthAccessDenied(holder, currentProfile);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack holder, DataManager dataManager) {
        super.onDataManagerNotReady(holder, dataManager);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public boolean onCancelled() {
        // getOwner rather than getOwnerOrThrow, so a cancel after the dialog is gone does nothing.
        AccessDialogFragment dlg = getOwner();
        if (dlg != null) {
            dlg.dismissAllowingStateLoss();
        }
        return true;
    }

}
