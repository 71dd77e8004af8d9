/*
 * Handles folder access denials by showing a password dialog through a host, then retrying or
 * cancelling the pending access callbacks. mDialogShown tracks whether the dialog is up, so a
 * second denial does not open another one. When the host is set, the flag is re-read from the
 * fragment manager. The login listener methods reset the flag: a cancel cancels the pending
 * access, while a denial or a completed folder refresh retries it.
 */
package ru.pelraro.mailbox.content;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.FolderLoginListener;
import ru.pelraro.ui.FolderPasswordDialog;

public class FolderAccessProcessor extends AccessProcessor<FolderAccessProcessor.Host> implements FolderLoginListener {

    private static final String DIALOG_TAG = "FolderPassword";
    private static final long serialVersionUID = -6007505521869035699L;

    /**
     * Transient, so it is lost on serialization; setHost() rebuilds it by looking for an existing
     * dialog fragment.
     */
    private transient boolean mDialogShown;

    public interface Host {

        void onFolderAccessDenied();

        void refreshFolder(MailBoxFolder folder);

        boolean isActivityResumed();

        Fragment findFragmentByTag(String tag);

        void addFragment(Fragment folderPasswordDialog, String tag);
    }

    @Override
    public void setHost(Host host) {
        // Re-derives the flag from the fragment tag before storing the host, so a dialog that
        // survived recreation is still counted as shown.
        DialogFragment fragmentFromParent = findPasswordDialog(host);
        mDialogShown = fragmentFromParent != null;
        super.setHost(host);
    }

    /**
     * The callback is told about the denial and queued before any dialog logic. With a null
     * folder, or with the dialog already shown, only the callback is queued and the host is not
     * notified.
     */
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
        callback.onAccessDenied();
        addAccessCallback(callback);
        if (folder != null && !mDialogShown) {
            if (isStateGoodEnoughForProblemResolve()) {
                showFolderPasswordDialog(folder);
            } else {
                // When the activity is not resumed, no dialog can be added, so the queued access
                // is retried instead.
                retryAccess();
            }
            getHost().onFolderAccessDenied();
        }
    }

    private void showFolderPasswordDialog(MailBoxFolder folder) {
        // Dismisses any earlier dialog first, so at most one dialog with this tag exists.
        hideFolderPasswordDialog();
        mDialogShown = true;
        final FolderPasswordDialog dialog = FolderPasswordDialog.newInstance(folder);
        getHost().addFragment(dialog, DIALOG_TAG);
    }

    private void hideFolderPasswordDialog() {
        DialogFragment df = findPasswordDialog(getHost());
        if (df != null) {
            mDialogShown = false;
            // dismissAllowingStateLoss lets the dialog be dismissed even after the activity has
            // saved its state.
            df.dismissAllowingStateLoss();
        }
    }

    private DialogFragment findPasswordDialog(Host host) {
        return (DialogFragment) (host != null ? host.findFragmentByTag(DIALOG_TAG) : null);
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // Also requires a resumed activity, because adding a fragment while not resumed is not
        // allowed.
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed();
    }

    @Override
    public void clear() {
        super.clear();
        hideFolderPasswordDialog();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        mDialogShown = false;
        cancelAccess();
    }

    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
        // The flag is not cleared here; that happens in onFolderRefreshed once the host has
        // refreshed the folder, which then retries access.
        getHost().refreshFolder(folder);
    }

    public void onFolderRefreshed(MailBoxFolder folder) {
        mDialogShown = false;
        retryAccess();
    }

    @Override
    public void onFolderLoginDenied() {
        mDialogShown = false;
        retryAccess();
    }
}
