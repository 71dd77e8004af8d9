/*
 * Downloads an image shown in a web view to a destination through the data manager, and keeps a
 * progress dialog on screen while it runs. The dialog is added to the owner fragment's fragment
 * manager under the tag "save_image_progress", and the callback finds it by that same tag to
 * dismiss it. On success the callback shows a toast naming the folder and passes the file to the
 * subclass's onSuccess. On failure it calls onError, which by default shows a snackbar naming the
 * URL.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.uikit.dialog.ProgressDialogFragment;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.MessageBuilder;

abstract class LoadImageEvent<T extends FilterSettingsFragment> extends WriteExternalStoragePermissionCheckEvent<T, DataManager.SaveWebViewImageListener> {
    private static final long serialVersionUID = -5981245677806609017L;

    private final String mAccount;
    private final String mUrl;
    private final String mDestination;

    LoadImageEvent(T ownerFragment, String accountName, String url, String destination) {
        super(ownerFragment);
        mAccount = accountName;
        mUrl = url;
        mDestination = destination;
    }


    @Override
    public void access(AccessCallBackHolder root) throws AccessibilityException {
        // The superclass check runs first. If it throws, the save is never requested and no dialog
        // appears.
        super.access(root);
        getDataManagerOrThrow().saveWebViewImage(mUrl, mAccount, mDestination, this);
        showProgressDialog(getAppContextOrThrow(), getOwnerOrThrow());
    }

    private void showProgressDialog(Context context, T owner) {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(context.getResources().getString(R.string.downloading));
        fragment.setTargetFragment(owner, RequestCode.PROGRESS.id());
        // The tag must match the one findProgressDialog looks up, or the dialog is never
        // dismissed. commitAllowingStateLoss lets the add go through even after the owner's state
        // has been saved.
        owner.getFragmentManager().beginTransaction().add(fragment, "save_image_progress").commitAllowingStateLoss();
    }

    private void dismissProgressDialog(T owner) {
        ProgressDialogFragment fragment = findProgressDialog(owner);
        // A dialog that was never found, or is no longer showing, is left alone.
        if (fragment != null && fragment.isShowing()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private @Nullable ProgressDialogFragment findProgressDialog(T owner) {
        // When the owner is not added this returns null, so dismissing does nothing for a detached
        // fragment.
        return owner.isAdded() ? ((ProgressDialogFragment) owner.getFragmentManager().findFragmentByTag("save_image_progress")) : null;
    }


    @NonNull
    @Override
    protected DataManager.SaveWebViewImageListener getCallHandler(@NonNull final T a) {
        return new DataManager.SaveWebViewImageListener() {
            @Override
            public void onSuccess(File file) {
                dismissProgressDialog(a);
                // The message names the folder, not the file: a file at /sdcard/Download/pic.png
                // gives /sdcard/Download.
                String fileSavePath =file.getParent();
                String message = a.getString(R.string.file_saved_in_folder, fileSavePath);
                MessageBuilder.from(a.getActivity()).asToast().setText(message).show();
                // The subclass gets the URL this event was created with, together with the saved
                // file.
                LoadImageEvent.this.onSuccess(a, mUrl, file);
            }

            @Override
            public void onError() {
                dismissProgressDialog(a);
                LoadImageEvent.this.onError(a);
            }

        };
    }

    /**
     * This is the default failure handling, and subclasses may override it. The progress dialog
     * has already been dismissed by the time it runs.
     */
    protected void onError(T ownerFragment) {
        String message = ownerFragment.getString(R.string.error_file_loading, mUrl);
        ErrorSnackbarBuilder.from(ownerFragment.getActivity()).createSnackbar().withMessage(message).show();
    }

    /* package */
    abstract void onSuccess(T ownerFragment, String url, File loadedImage);

}
