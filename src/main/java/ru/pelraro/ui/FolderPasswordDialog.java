/*
 * Shows a password field for one folder, which is passed in as a serializable argument. OK sends
 * the typed text through the data manager's folder login, whose callback tells the hosting
 * activity whether the folder opened, was not found, or refused the password. The Cancel button,
 * the back key and a tap outside all report a cancelled login. The host must be a BaseMailActivity
 * that also implements FolderLoginListener, since both casts are made on it.
 */
package ru.pelraro.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Asks for the password of a protected folder and gives it to the server. The activity, a
 * {@link FolderLoginListener}, hears whether the folder opened, the password was refused or the user gave up.
 */
public class FolderPasswordDialog extends DialogFragment {

    /**
     * Argument key under which the folder is stored.
     */
    private static final String EXTRA_FOLDER = "extra_folder";

    public static FolderPasswordDialog newInstance(MailBoxFolder folder) {
        FolderPasswordDialog dialog = new FolderPasswordDialog();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FOLDER, folder);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Read from the arguments on each call, so it still works after the fragment is recreated.
     */
    private MailBoxFolder getFolder() {
        return (MailBoxFolder) getArguments().getSerializable(EXTRA_FOLDER);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText password = new EditText(getActivity());
        // Giving the field an id lets Android save and restore its typed text across recreation.
        password.setId(android.R.id.edit);
        // Masks the typed characters as a password.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.folder_password_title, getFolder().getName()))
                .setView(password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, not when the dialog was built.
                        login(password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FolderLoginListener) getActivity()).onFolderLoginCancelled(getFolder());
                    }
                })
                .create();
    }

    /**
     * Back or a tap outside; the Cancel button dismisses without coming here, so each way out
     * reports the cancel once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((FolderLoginListener) getActivity()).onFolderLoginCancelled(getFolder());
    }

    private void login(String password) {
        // Captured before the asynchronous login so the callback reaches this activity; the later
        // casts need it to be both an AccessibilityErrorDelegate and a FolderLoginListener.
        final BaseMailActivity activity = (BaseMailActivity) getActivity();
        final MailBoxFolder folder = getFolder();
        // Access errors raised by the login itself go to the activity's delegate methods.
        CommonDataManager.from(activity).loginToFolder(new AccessCallBackHolder((AccessibilityErrorDelegate) activity, null), folder, password,
                new DataManager.Callback<DataManager.ChangeFolderListener>() {
                    @Override
                    public void handle(DataManager.Call<DataManager.ChangeFolderListener> call) {
                        final FolderLoginListener listener = (FolderLoginListener) activity;
                        call.call(new DataManager.ChangeFolderListener() {
                            @Override
                            public void onSuccess() {
                                listener.onFolderLoginCompleted(folder);
                            }

                            @Override
                            public void onFolderNotExist(String status) {
                                // A folder that no longer exists is reported like the user giving
                                // up, so the listener can drop any work waiting on it.
                                listener.onFolderLoginCancelled(folder);
                            }

                            @Override
                            public void onError(String status) {
                                // The toast is shown before the listener hears the refusal.
                                Toast.makeText(activity, R.string.folder_password_wrong, Toast.LENGTH_SHORT).show();
                                listener.onFolderLoginDenied();
                            }
                        });
                    }
                });
    }
}
