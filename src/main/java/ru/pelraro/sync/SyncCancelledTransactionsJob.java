package ru.pelraro.sync;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CancelAttachMoneyCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;

/**
 * Cancels on the server the money transfers that the user cancelled in the app.
 */
public class SyncCancelledTransactionsJob extends Job {

    public SyncCancelledTransactionsJob() {
        super("SyncCancelledTransactionsJob");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // The raw cast lets the command pass as the Command type Job asks for, hence the
        // suppressed warning.
        return (Command) new CancelAttachMoneyCommand(context);
    }
}
