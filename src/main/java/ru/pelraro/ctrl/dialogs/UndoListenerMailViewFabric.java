package ru.pelraro.ctrl.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;

/**
 * The undo listeners of the message screen's edits: an undo that is run is counted as a "MessageView_Undo" event
 * with the folder the mail was moved to ("NotSpam" for taking it out of spam).
 */
public class UndoListenerMailViewFabric implements UndoListenerFabric {

    /**
     * A fixed id keeps serialized fabrics readable as long as their fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public UndoPreparedListener getForFolder(long folderId) {
        // The folder goes to the event as decimal text, e.g. id 12 becomes "12".
        return new MailViewUndoListener(String.valueOf(folderId));
    }

    @Override
    public UndoPreparedListener getNotSpamListener() {
        return new MailViewUndoListener("NotSpam");
    }

    private static class MailViewUndoListener implements UndoPreparedListener {

        private static final long serialVersionUID = 1L;

        private final String mDestination;

        MailViewUndoListener(String destination) {
            mDestination = destination;
        }

        /**
         * Only an undo that is run is counted; preparing or cancelling one records nothing.
         */
        @Override
        public void onUndoPrepared() {
        }

        @Override
        public void onUndoCancelled() {
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("folder", mDestination);
            AnalyticsTracker.getInstance(context).trackEvent("MessageView_Undo", params);
        }
    }
}
