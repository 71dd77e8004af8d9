/*
 * Moves the mails of an EditorFactory into the folder id stored under "extra_folder_id", with no
 * undo step. startRequest runs a MoveToFolderEvent, whose access edits through the data manager
 * with the event as complete listener and calls move. On completion the call handler plays the
 * move sound, dismisses the dialog and marks the event complete. On cancellation it dismisses the
 * owner if there still is one.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

public class MoveToFolderCompleteDialog extends AccessCompleteDialogFragment {

    private long getFolderId() {
        // The key must match the one written in newInstance; a missing key gives 0.
        return getArguments().getLong("extra_folder_id");
    }

    public static MoveToFolderCompleteDialog newInstance(@NonNull EditorFactory editorFactory, long folderId) {
        Bundle args = createEditorArguments(editorFactory);
        args.putLong("extra_folder_id", folderId);

        MoveToFolderCompleteDialog fragment = new MoveToFolderCompleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new MoveToFolderEvent(this));
    }

    private static class MoveToFolderEvent extends FragmentAccessEvent<MoveToFolderCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = 7047625379900899878L;

        MoveToFolderEvent(MoveToFolderCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MoveToFolderCompleteDialog owner = getOwnerOrThrow();
            ((Editor) owner.getEditorFactory().edit(getDataManagerOrThrow())
                    .withCompleteListener(this).withAccessCallBack(holder))
                    .move(owner.getFolderId());
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MoveToFolderCompleteDialog owner) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // The sound plays before the dismiss. The dismiss allows state loss because
                    // completion may arrive after the owner's state has been saved.
                    SoundService.getInstance(owner.getContext()).play(SoundEffect.getMoveSound());
                    owner.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }

        @Override
        public boolean onCancelled() {
            // Uses getOwner with a null check rather than getOwnerOrThrow, so a cancel after the
            // owner is gone just returns true.
            MoveToFolderCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
