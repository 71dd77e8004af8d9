package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.EditOperation;
import ru.pelraro.presentation.OperationConfirmPresenter;
import ru.pelraro.presentation.OperationConfirmPresenterImpl;

/**
 * The confirmation of a bulk edit of the list (marking newsletters as spam): it shows the senders and how many
 * mails the edit takes, offers to remove those mails too, and runs the edit through its presenter when confirmed.
 */
public class OperationConfirmDialog extends AccessDialogFragment implements OperationConfirmPresenter.View {

    private OperationConfirmPresenter presenter;
    private TextView senders;
    private TextView count;
    private CheckBox removeMails;

    /**
     * title: the question asked; removeGranted: whether removing the mails is offered checked.
     */
    public static OperationConfirmDialog newInstance(EditOperation operation, int title, boolean newslettersOnly,
                                                     boolean removeGranted) {
        OperationConfirmDialog dialog = new OperationConfirmDialog();
        Bundle args = new Bundle();
        args.putSerializable("extra_operation", operation);
        args.putInt("extra_title", title);
        args.putBoolean("extra_newsletters_only", newslettersOnly);
        args.putBoolean("extra_remove_granted", removeGranted);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it exists before onStart starts the request; the presenter
        // gets this dialog twice, once as its view.
        presenter = new OperationConfirmPresenterImpl(CommonDataManager.from(getContext()), this,
                (EditOperation) getArguments().getSerializable("extra_operation"), this, createDelegate(),
                getArguments().getBoolean("extra_newsletters_only"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not dp.
        content.setPadding(48, 24, 48, 0);
        senders = new TextView(getActivity());
        count = new TextView(getActivity());
        removeMails = new CheckBox(getActivity());
        removeMails.setText(R.string.operation_confirm_remove);
        // Checked from the start only when removal is granted.
        removeMails.setChecked(getArguments().getBoolean("extra_remove_granted"));
        content.addView(senders);
        content.addView(count);
        content.addView(removeMails);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("extra_title"))
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel goes to the presenter, and the button also closes the dialog.
                        presenter.onCancel();
                    }
                }).create();
        // The dialog stays until the edit has completed (deliverResult closes it): closed earlier, it would take the
        // edit's result with it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                // getButton returns the button only once the dialog is shown, hence setting the
                // listener here.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onConfirm(removeMails.isChecked());
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    protected void startRequest() {
        // Runs once, on the first show, as AccessDialogFragment ensures.
        presenter.loadConfirmationData();
    }

    @Override
    public void showSenderNames(String[] senderNames) {
        // The names are joined with commas, so "a" and "b" show as "a, b".
        senders.setText(TextUtils.join(", ", senderNames));
    }

    @Override
    public void showSenderNamesError() {
        senders.setText(R.string.operation_confirm_error);
    }

    @Override
    public void showMessagesCount(int messagesCount, int threadsCount) {
        // threadsCount is not shown; the plural form follows the mail count, so 1 and 5 each pick
        // their own form.
        count.setText(getResources().getQuantityString(R.plurals.operation_confirm_count, messagesCount, messagesCount));
    }

    @Override
    public void showMessagesCountError() {
        count.setText(R.string.operation_confirm_error);
    }

    @Override
    public void close() {
        // Closes without sending a result to the target.
        dismissAllowingStateLoss();
    }

    @Override
    public void onOperationCompleted() {
        // The result goes to the target, and then the dialog closes.
        deliverResult(Activity.RESULT_OK, null);
    }
}
