package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.cmd.database.UndoData;
import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SyncCommandWrapper;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * One edit of an account's mails. Its database step runs at once and the observers of the account's mails are told;
 * then the matching server request is queued in the SYNC queue, behind the undo delay queued before it. The result
 * is OK with the {@link UndoData} of the edit, or the database step's failure (then nothing goes to the server).
 */
public abstract class EditMailsCommand extends DatabaseFolderAccessCommand {

    public EditMailsCommand(Context context, MailboxContext mailboxContext, EditMessages databaseStep) {
        super(context, mailboxContext);
        // The database step is the only command added here; it runs before any server request
        // exists.
        addCommand(databaseStep);
    }

    /**
     * The server request for the mails the database step found (as they were before it).
     */
    protected abstract Command<?, CommandStatus<?>> createServerRequest(String[] foundMailIds);

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T status = super.onExecuteCommand(command, context);
        // Only an OK status leads to a server request; any other status is handed back untouched,
        // and nothing goes to the server.
        if (status instanceof CommandStatus.OK) {
            // The ids are taken in the order the step found the mails.
            List<MailMessage> found = ((AsyncDbHandler.CommonResponse<MailMessage, Integer>) command.getResult()).getList();
            String[] ids = new String[found.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = found.get(i).getId();
            }
            String account = getMailboxContext().getProfile().getLogin();
            // Queued and not waited for. The handle goes into the UndoData, and the group goes on
            // at once.
            Cancelable serverRequest = new SyncCommandWrapper<>(getContext(), getMailboxContext(),
                    createServerRequest(ids)).execute(context);
            // Observers are told after the request is queued, and before the group's result is
            // set.
            CommonDataManager.from(getContext()).notifyResourceChanged(MailMessage.getContentUri(account));
            CommandStatus.OK<UndoData> ok = new CommandStatus.OK<>(new UndoData(account,
                    ((CommandStatus<UndoHolder>) status).getData(), serverRequest));
            // The group's result and the value handed back are the same OK object.
            setResult(ok);
            return (T) ok;
        }
        return status;
    }
}
