/*
 * Shows undo snackbars for move actions and reattaches pending undoable events named in an intent.
 * showUndo builds a snackbar through the hosting activity. Its action calls undo on the move, its
 * dismissal calls commit, and the optional sound is played afterwards. handleUndoIntent looks up
 * the event by the id in "extra_undo", attaches it to this fragment and, for an undoable dialog
 * event, shows its undo if it is ready.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.UndoableDialogAccessEvent;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoListener;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.sound.Sound;
import ru.pelraro.sound.SoundService;
import ru.pelraro.util.MailEventCounter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AbstractUndoHandlerFragment", logLevel = Level.D)
public class UndoHandlerFragment extends FilterSettingsFragment implements UndoListener {

    private static final Log LOG = Log.getLog(UndoHandlerFragment.class);

    /**
     * Reattaches this fragment to the pending undoable action named by the "extra_undo" id, and shows
     * its undo bar if it can already be undone; null intents and empty extras are ignored.
     */
    public void handleUndoIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String undoRequest = intent.getStringExtra("extra_undo");
        if (!TextUtils.isEmpty(undoRequest)) {
            // A non-numeric id makes parseInt throw NumberFormatException.
            final int id = Integer.parseInt(undoRequest);
            final Detachable detachable = MailEventCounter.from(getContext()).get(id);
            if (detachable != null) {
                detachable.onAttach(this);
            }
            // A null lookup result fails instanceof, so an unknown id shows nothing.
            if (detachable instanceof UndoableDialogAccessEvent) {
                ((UndoableDialogAccessEvent<?>) detachable).showUndoIfPrepared();
            }
        }
    }

    @Override
    public void showUndo(final MoveAction action, String text, Sound sound) {

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.undo();
            }
        };

        // Content width from the settings activity, truncated to whole pixels for the snackbar.
        float width = BaseSettingsActivity.getContentWidth(getContext());

        // The hosting activity must implement SnackbarHost, or the cast below throws
        // ClassCastException.
        SnackbarParams snackBar = new SnackbarParams()
                .setWidth((int) width)
                .setMessage(text)
                .setAction(getString(R.string.undo_button), listener)
                .setCallback(new UndoCallback(action));

        ((SnackbarHost) getActivity()).showSnackbar(snackBar);

        if (sound != null) {
            SoundService.getInstance(getContext()).play(sound);
        }
    }

    @Override
    public void hideUndo() {
    }


    /**
     * Links the snackbar to the move: every dismissal commits the action, and being shown only
     * logs.
     */
    private static class UndoCallback implements SnackbarHost.Callback {

        private final MoveAction undoRequest;

        private UndoCallback(MoveAction undoRequest) {
            this.undoRequest = undoRequest;
        }

        @Override
        public void onDismissed() {
            LOG.d("onDismissed()");
            undoRequest.commit();
        }

        @Override
        public void onShown() {
            LOG.d("onShown()");
        }
    }
}
