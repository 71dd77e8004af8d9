package ru.pelraro.fragments;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.OperationConfirmDialog;
import ru.pelraro.mailbox.content.impl.EditOperation;

/**
 * Makes the unsubscribe dialog that asks first and offers to remove the sender's mails as well.
 */
public class UnsubscribeDialogFactory {

    /**
     * The dialog always uses the unsubscribe text; both flags pass through to it unchanged.
     */
    public static OperationConfirmDialog create(EditOperation operation, boolean newslettersOnly, boolean removeGrantedByDefault) {
        return OperationConfirmDialog.newInstance(operation, R.string.operation_confirm_unsubscribe, newslettersOnly,
                removeGrantedByDefault);
    }
}
