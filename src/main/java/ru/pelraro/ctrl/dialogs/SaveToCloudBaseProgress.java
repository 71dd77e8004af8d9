/*
 * Runs a cloud save of the download links in its arguments and shows an indeterminate progress
 * dialog while it runs. newInstance puts the title and links into the arguments. onCreate starts
 * the save only when there is no saved state, and the completion listener posts the outcome to the
 * main looper before calling sendResult. The fragment is retained, so onDestroyView clears the
 * dialog's dismiss message; the dialog closing with the old activity then leaves the fragment, and
 * its pending save, in place for the recreated screen.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.ArrayList;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Shows the progress of saving attachments into the cloud; the target gets OK, or CANCELED with "retry" when
 * the upload failed.
 */
public class SaveToCloudBaseProgress extends TargetedDialogFragment {

    /**
     * Title and links go into the arguments bundle, which the framework restores with the
     * fragment; onCreate reads the links and onCreateDialog reads the title.
     */
    static SaveToCloudBaseProgress newInstance(String title, ArrayList<String> downloadLinks) {
        SaveToCloudBaseProgress dialog = new SaveToCloudBaseProgress();
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putStringArrayList("extra_links", downloadLinks);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept while its activity is recreated, so that the upload answers the dialog that shows then.
        setRetainInstance(true);
        // A restore that brings saved state starts no second upload, so one fragment issues at
        // most one save.
        if (savedInstanceState == null) {
            CommonDataManager.from(getContext()).saveToCloud(getArguments().getStringArrayList("extra_links"),
                    new CommandCompleteListener() {
                        @Override
                        public void onCommandComplete(final Command command) {
                            // Posting to the main looper makes sendResult run on the UI thread,
                            // whatever thread calls the listener.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any result other than CommandStatus.OK, including null,
                                    // counts as failure and sends CANCELED with retry set to true.
                                    if (command.getResult() instanceof CommandStatus.OK) {
                                        sendResult(Activity.RESULT_OK, null);
                                    } else {
                                        sendResult(Activity.RESULT_CANCELED, new Intent().putExtra("retry", true));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // The kept fragment's dialog closes with the old activity; its dismiss message would remove the fragment.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog is built for each activity from the same arguments, so the recreated screen
        // shows the same title and message.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString("extra_title"));
        dialog.setMessage(getString(R.string.save_to_cloud_progress));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
