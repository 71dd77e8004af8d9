/*
 * Marks the entities from an EditorFactory as spam without undo, plays the spam sound on
 * completion and hands the factory back to the caller. MarkSpamAbEvent builds an Editor from the
 * factory and the CommonDataManager, registers itself as completion listener and calls spam. When
 * the listener fires, the dialog plays the sound, the result intent is built, the dialog is
 * dismissed and the event detached. Only then is RESULT_OK delivered with the factory under
 * "editor_factory".
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

public class MarkSpamAddressBookCompleteDialog extends AccessCompleteDialogFragment {

    /**
     * Package-private, so only classes in this package create the dialog.
     */
    static  AccessDialogFragment newInstance(EditorFactory editorFactory) {
        AccessDialogFragment dlg = new MarkSpamAddressBookCompleteDialog();
        dlg.setArguments(createEditorArguments(editorFactory));
        return dlg;
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new MarkSpamAbEvent(this));
    }

    /**
     * Uses getContext; it is called from onCompleted before the dialog is dismissed.
     */
    private void playSpamSound() {
        SoundService.getInstance(getContext()).play(SoundEffect.spam());
    }

    private static class MarkSpamAbEvent extends FragmentAccessEvent<MarkSpamAddressBookCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = 5286813588533230142L;

        MarkSpamAbEvent(MarkSpamAddressBookCompleteDialog fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MarkSpamAddressBookCompleteDialog dlg = getOwnerOrThrow();
            final EditorFactory editorFactory = dlg.getEditorFactory();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            editorFactory.<Editor>edit(dataManager).
                    withCompleteListener(this).
                    withAccessCallBack(holder).
                    spam();
        }

        @Override
        public boolean onCancelled() {
            AccessDialogFragment progress = getOwner();
            if (progress != null) {
                progress.dismissAllowingStateLoss();
            }
            return true;
        }

        /**
         * Reads the factory from the owner through getOwnerOrThrow; onCompleted builds this intent
         * before dismissing and before onDetach.
         */
        protected Intent getResultIntent() {
            Intent intent = new Intent();
            EditorFactory editorFactory = getOwnerOrThrow().getEditorFactory();
            intent.putExtra("editor_factory", editorFactory);
            return intent;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MarkSpamAddressBookCompleteDialog dialog) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // Order: sound, then the result intent while the owner is reachable, then
                    // dismiss and onDetach, and last deliverResult on the captured dialog
                    // reference, which does not go through the event's owner.
                    dialog.playSpamSound();
                    Intent result = getResultIntent();
                    dialog.dismissAllowingStateLoss();
                    onDetach();
                    dialog.deliverResult(Activity.RESULT_OK, result);
                }
            };
        }
    }
}
