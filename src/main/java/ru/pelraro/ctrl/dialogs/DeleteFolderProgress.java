/*
 * Shows a progress dialog while one mailbox folder is deleted, and turns the DataManager outcome
 * into toasts, a result and analytics. The folder travels in the fragment arguments under
 * "extra_folder"; DeleteFolderEvent reads it back in access and passes itself to deleteFolder,
 * with getCallHandler supplying the ChangeFolderListener. Success, a missing folder and other
 * errors each go to their own dialog method and then dismiss. A folder-level access denial instead
 * delivers result code 101 carrying the folder. Other access callbacks and cancellation only
 * dismiss the dialog.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.util.MessageBuilder;

public class DeleteFolderProgress extends AccessDialogFragment {

    public static DeleteFolderProgress newInstance(MailBoxFolder folder) {
        DeleteFolderProgress dlg = new DeleteFolderProgress();
        Bundle arguments = createArguments(0, R.string.folder_deleting_progress, folder);
        dlg.setArguments(arguments);
        return dlg;
    }

    /**
     * The same "extra_folder" key is read in DeleteFolderEvent.access and reused for the folder in
     * the result intent of onFolderAccessDenied.
     */
    protected static Bundle createArguments(int progressDrawable, int progressTitle, MailBoxFolder folder) {
        Bundle args = createDialogArguments(progressDrawable, progressTitle);
        args.putSerializable("extra_folder", folder);
        return args;
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new DeleteFolderEvent(this));
    }

    /**
     * Success path: toast first, then RESULT_OK, before the listener dismisses the dialog.
     */
    private void onDeleteSuccess() {
        showToast(R.string.delete_folder_status_ok);
        deliverResultCode(Activity.RESULT_OK);
    }

    /**
     * Missing-folder outcome: its own toast text, but logged under the same analytics event name
     * as onDeleteError, so only the Error value tells the two apart.
     */
    @Analytics
    private void onFolderNotExist2(String error) {
        showToast(R.string.delete_folder_status_not_exist);
        // A DetachedContext is picked when the fragment is not added, and the check below then
        // skips tracking.
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(error));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Settings_Folders_Error", params);
        }
    }

    @Analytics
    private void onDeleteError(String error) {
        showToast(R.string.delete_folder_status_error);
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(error));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Settings_Folders_Error", params);
        }
    }

    /**
     * Builds the text with getString, which needs the fragment attached; every caller here runs it
     * before dismissing.
     */
    private void showToast(int statusDeleteFolderOk) {
        MessageBuilder.from(getContext()).asToast().setText(getString(statusDeleteFolderOk)).show();
    }

    private static class DeleteFolderEvent extends FragmentAccessEvent<DeleteFolderProgress, DataManager.ChangeFolderListener> {

        private static final long serialVersionUID = -8745089087703422957L;

        protected DeleteFolderEvent(DeleteFolderProgress fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteFolderProgress dlg = getOwnerOrThrow();
            // The cast matches the type stored under "extra_folder" by createArguments.
            final MailBoxFolder folder = (MailBoxFolder) dlg.getArguments().getSerializable("extra_folder");
            final DataManager dataManager = getDataManagerOrThrow();
            dataManager.deleteFolder(holder, folder, this);
        }

        @NonNull
        @Override
        protected DataManager.ChangeFolderListener getCallHandler(@NonNull final DeleteFolderProgress progress) {
            // Each of the three outcomes calls its dialog method first and dismisses afterwards,
            // so toasts and results go out while the dialog still exists.
            return new DataManager.ChangeFolderListener() {
                @Override
                public void onSuccess() {
                    progress.onDeleteSuccess();
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onFolderNotExist(String status) {
                    progress.onFolderNotExist2(status);
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String status) {
                    progress.onDeleteError(status);
                    progress.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public void onAccessed() {
            // After the inherited handling, the owner is dismissed only if getOwner still returns
            // it, unlike onAccessDenied, which uses getOwnerOrThrow.
            super.onAccessed();
            DeleteFolderProgress owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
        }

        @Override
        protected void onAccess(@NonNull DeleteFolderProgress progress) {
            super.onAccess(progress);
            progress.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            DeleteFolderProgress progress = getOwnerOrThrow();
            progress.dismissAllowingStateLoss();
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            // The only access path that reports back: it dismisses the dialog, delivers result
            // code 101 with the folder, and shows the error toast through the application context,
            // null-checked, rather than through the dismissed dialog.
            DeleteFolderProgress progress = getOwnerOrThrow();
            progress.dismissAllowingStateLoss();

            Intent intent = new Intent();
            // The cast selects the Serializable overload of putExtra, so the folder can be read
            // back with getSerializableExtra under "extra_folder".
            intent.putExtra("extra_folder", (Serializable) folder);
            progress.deliverResult(101, intent);
            Context context = getAppContext();
            if (context != null) {
                MessageBuilder.from(context).asToast().setText(context.getString(R.string.delete_folder_status_error)).show();
            }
            setLogicallyComplete(true);
        }

        @Override
        public boolean onCancelled() {
            // A cancel after the dialog is gone is ignored; true is returned in every case.
            DeleteFolderProgress dlg = getOwner();
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
