/*
 * Runs an undoable move of the mails or threads held by an EditorFactory into the folder whose id
 * newInstance stores in the arguments. startRequest builds a MoveMailsEvent from three things: an
 * undo message chosen by folder id, a sound that is set only for two folder ids, and the
 * undo-prepared listener. The event's access runs the inherited access first. It then registers
 * itself with MailEventCounter to get an id and builds a result intent. That intent carries the
 * editor factory, the destination folder, the first mail or thread id and the registered id.
 * Delivery of the result to the owner is posted to a Handler.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoPreparedCompositeListener;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.sound.Sound;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.util.MailEventCounter;

public class MoveCompleteDialog extends UndoableDialogFragment {

    /**
     * The folder id is stored under "folder_id" next to the undo arguments from
     * createUndoableArguments. getFolderId reads the same key, so the two must change together.
     */
    public static AccessDialogFragment newInstance(long folderId, EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoPreparedListener onUndoPreparedListener) {
        AccessDialogFragment dialog = new MoveCompleteDialog();
        Bundle args = createUndoableArguments(editorFactory, undoStringProvider, onUndoPreparedListener);
        args.putLong("folder_id", folderId);
        dialog.setArguments(args);
        return dialog;
    }

    protected long getFolderId() {
        // getLong returns 0 when the key is absent, for example if the arguments were built
        // without newInstance.
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new MoveMailsEvent(this, getUndoMessage(getUndoStringProvider(), getDataManager(), getFolderId()), getSound(), getUndoPreparedListener()));
    }

    /**
     * Only the two folder ids named below get the move sound. Every other folder yields null,
     * which is passed as is into MoveMailsEvent.
     */
    protected Sound getSound() {
        long folderId = getFolderId();
        // 500002: trash, -1: deleted messages
        if (folderId == 500002L || folderId == -1L) {
            return SoundEffect.getMoveSound();
        }
        return null;
    }

    /**
     * The ids -1, 500009 and 500002 each map to a fixed provider string. Any other id is looked up
     * through the data manager. If that lookup returns null, the provider receives a null folder
     * name.
     */
    protected String getUndoMessage(UndoStringProvider provider, DataManager manager, final long folderId) {

        String undoMessage;
        if (folderId == -1L) {
            undoMessage = provider.getDeletedMessages(getContext());
        } else if (folderId == 500009L) {
            // archive
            undoMessage = provider.getArchiveMessage(getContext());
        } else if (folderId == 500002L) {
            // trash
            undoMessage = provider.getMoveToTrashMessage(getContext());
        } else {
            String folderName = null;
            MailBoxFolder folder = manager.getFolder(new AccessCallBackHolder(null, null), folderId);
            if (folder != null) {
                folderName = folder.getName();
            }
            undoMessage = provider.getMoveToFolderMessage(getContext(), folderName);
        }
        return undoMessage;
    }

    private static class MoveMailsEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveMailsEvent(MoveCompleteDialog ownerSet, String message, Sound onActionSound, UndoPreparedListener onUndoPreparedListener) {
            super(ownerSet, message, onActionSound, onUndoPreparedListener);
        }

        @Override
        protected Intent getResultIntent() {
            Intent result = new Intent();
            result.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory())
                    .putExtra("destination_folder_id", getOwnerOrThrow().getFolderId());

            // Mail ids win, and thread ids are used only when the mail list is empty. Just the
            // first id is sent. When both lists are empty, "extra_msg_id_from_complete" is left
            // out.
            List<String> ids = getOwnerOrThrow().getEditorFactory().getMailsIds();
            if (ids.isEmpty()) {
                ids = getOwnerOrThrow().getEditorFactory().getThreadsIds();
            }

            if (!ids.isEmpty()) {
                result.putExtra("extra_msg_id_from_complete", ids.get(0));
            }

            return result;
        }

        @Override
        MoveAction getUndoableAction(AccessCallBackHolder holder) throws AccessibilityException {
            final MoveCompleteDialog owner = getOwnerOrThrow();
            MoveAction action = ((Editor) ((Editor) owner.getEditorFactory().edit(getDataManagerOrThrow())
                    .withAccessCallBack(holder))
                    .withCompleteListener(this))
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .move(owner.getFolderId());
            return action;
        }

        @Override
        protected void onComplete(@NonNull final MoveCompleteDialog owner) {
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The inherited access runs before the event is registered, so the counter id is taken
            // only after that step returns.
            super.access(holder);
            int moveId = MailEventCounter.from(getAppContextOrThrow()).register(this);
            final Intent i = getResultIntent();
            // The int id from the counter travels as a String under "extra_undo".
            i.putExtra("extra_undo", String.valueOf(moveId));
            final MoveCompleteDialog owner = getOwnerOrThrow();
            // The owner is fetched before posting, so the Runnable uses that reference and never
            // asks the event again after onDetach. Detaching and delivering run on a later turn of
            // the current thread's looper, after access has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                    owner.deliverResult(Activity.RESULT_OK, i);
                }
            });
        }

        @Override
        public boolean onCancelled() {
            // Cancellation does nothing beyond returning true.
            return true;
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {

        }

    }

}
