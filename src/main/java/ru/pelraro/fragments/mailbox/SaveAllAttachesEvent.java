/*
 * Carries a save request for a list of attachments together with the message id, the account and
 * an optional target path. access runs the superclass's own access step first, then works out the
 * destination and hands the list to the data manager. On success, the listener shows a toast
 * naming the folder of the saved files and then calls onSuccessComplete with the message id as the
 * request key. On error, it shows an error snackbar.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.MessageBuilder;

/**
 * Saves a message's attachments into a folder (with no folder given, into the account's attachments folder) and
 * tells where; subclasses decide what happens with the saved files.
 */
class SaveAllAttachesEvent<T extends FilterSettingsFragment> extends WriteExternalStoragePermissionCheckEvent<T, DataManager.SaveAttachesListener> {
    private static final long serialVersionUID = 3526349402935120431L;

    private final ArrayList<AttachInformation> mAttaches;
    private final String mMessageId;
    private final String mAccount;
    private final String mDestPath;

    SaveAllAttachesEvent(T target, Collection<? extends AttachInformation> attaches, String messageId, String account, String destPath) {
        super(target);
        // The attachments are copied into an ArrayList, so later changes to the caller's
        // collection do not reach this serializable event.
        mAttaches = new ArrayList<>(attaches);
        mMessageId = messageId;
        mAccount = account;
        mDestPath = destPath;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // The superclass's step runs first; if it throws, nothing is saved.
        super.access(holder);
        // A null destPath falls back to the account's attachments directory from AttachStorage.
        String destination = mDestPath != null ? mDestPath
                : AttachStorage.getInstance(getAppContextOrThrow()).getAttachesDirectory(mAccount).getAbsolutePath();
        getDataManagerOrThrow().saveAttaches(mAttaches, destination, this);
    }

    @NonNull
    @Override
    protected DataManager.SaveAttachesListener getCallHandler(@NonNull final T owner) {
        return new DataManager.SaveAttachesListener() {
            @Override
            public void onSuccess(Map<String, File> files) {
                // An empty map shows no toast, but onSuccessComplete is still called.
                if (!files.isEmpty()) {
                    // Every file goes to one destination, so the parent of the first file names
                    // the folder for all of them.
                    String folder = files.values().iterator().next().getParent();
                    MessageBuilder.from(owner.getActivity()).asToast()
                            .setText(owner.getString(R.string.file_saved_in_folder, folder)).show();
                }
                // The message id is passed on as the request key.
                onSuccessComplete(owner, mMessageId, files);
            }

            @Override
            public void onError() {
                ErrorSnackbarBuilder.from(owner.getActivity()).createSnackbar()
                        .withMessage(owner.getString(R.string.attach_save_error)).show();
            }
        };
    }

    /**
     * Called with the saved files by attachment name once they are all saved.
     */
    public void onSuccessComplete(@NonNull T owner, String requestKey, Map<String, File> resultMap) {
    }
}
