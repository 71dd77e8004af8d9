/*
 * Builds the confirmation alert for cancelling one money transfer. The transaction id travels in
 * the fragment's arguments, and only the positive button acts on it: it asks the data manager to
 * cancel the transfer, then reports RESULT_OK with that id to the dialog's target.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.TargetedDialogFragment;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Asks whether to cancel a money transfer; when confirmed, the transfer is cancelled and the target gets its
 * transaction id ("extra_tr_id").
 */
public class CancelMoneyTransactionDialog extends TargetedDialogFragment {

    public static CancelMoneyTransactionDialog newInstance(String transactionId, String type) {
        CancelMoneyTransactionDialog dialog = new CancelMoneyTransactionDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, because the framework recreates the fragment
        // from its arguments, so the id survives rotation and process death.
        args.putString("extra_tr_id", transactionId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.attach_money_cancel_question)
                .setPositiveButton(R.string.attach_money_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at click time from the arguments, so a recreated dialog still
                        // cancels the right transfer.
                        String transactionId = getArguments().getString("extra_tr_id");
                        CommonDataManager.from(getContext()).cancelMoneyTransaction(transactionId);
                        // Sent only after the cancel request is made; the negative button has no
                        // listener, so dismissing sends no result at all.
                        sendResult(Activity.RESULT_OK, new Intent().putExtra("extra_tr_id", transactionId));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
