/*
 * Wraps one server cancel request for a single transaction and copies that request's status into
 * this command's own status. It keeps the transaction ID so a caller can tell which cancel
 * finished.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.server.CancelTransactionRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.MailboxContext;

public class CancelTransactionCommand extends MailboxCommandBase {

    private final String transactionId;

    public CancelTransactionCommand(Context context, MailboxContext mailboxContext, String transactionId) {
        super(context, mailboxContext);
        this.transactionId = transactionId;
        addCommand(new CancelTransactionRequest(mContext,
                new CancelTransactionRequest.Params(
                        mailboxContext, transactionId)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        // Only the cancel request's outcome sets this command's status; the result is still
        // returned unchanged to the caller.
        if(command instanceof CancelTransactionRequest) {
            onSetStatusFromExecutedCommand(
                    (CommandStatus) ((CancelTransactionRequest)command).getResult());
        }
        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
