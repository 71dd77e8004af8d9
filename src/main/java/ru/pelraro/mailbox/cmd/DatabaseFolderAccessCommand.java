/*
 * Wraps a database command and turns its raw AsyncDbHandler response into a CommandStatus. That
 * status is both set as the result and returned to the caller. Cancellation, success,
 * folder-access denial and any other error each map to a separate status type.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.FolderAccess;
import ru.pelraro.mailbox.content.MailboxContext;

public class DatabaseFolderAccessCommand extends MailboxCommandBase {
    public DatabaseFolderAccessCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) {
        final T toReturn = super.onExecuteCommand(command, executor);
        // Any command that is not a DatabaseCommand raises IllegalArgumentException, so only
        // database commands may be added to this wrapper.
        if (command instanceof DatabaseCommand) {
            // Checked before the response is read, so a cancelled command yields CANCELLED without
            // casting or using toReturn.
            if (command.isCancelled()) {
                CommandStatus.CANCELLED<UndoHolder> cancelled = new CommandStatus.CANCELLED<UndoHolder>();
                setResult(cancelled);
                return (T) cancelled;
            } else {
            AsyncDbHandler.CommonResponse<UndoHolder, ?> stringCommonResponse = (AsyncDbHandler.CommonResponse<UndoHolder, ?>) toReturn;
            Throwable error = stringCommonResponse.getError();
            if (error == null) {
                // With no error, the undo holder taken from the response travels inside the OK
                // status.
                UndoHolder undoHolder = stringCommonResponse.getUndoHolder();
                CommandStatus.OK<UndoHolder> ok = new CommandStatus.OK<UndoHolder>(undoHolder);
                setResult(ok);
                return (T) ok;
            } else if (error instanceof FolderAccess.FolderAccessException) {
                // Reports the id of the folder named in the exception, so callers learn which
                // folder was refused.
                long folderId = ((FolderAccess.FolderAccessException) error).getInaccessibleFolder().getId();
                CommandStatus.FOLDER_ACCESS_DENIED folder_access_denied = new CommandStatus.FOLDER_ACCESS_DENIED(folderId);
                setResult(folder_access_denied);
                return (T) folder_access_denied;
            } else {
                CommandStatus.ERROR<UndoHolder> error1 = new CommandStatus.ERROR<UndoHolder>(error);
                setResult(error1);
                return (T) error1;
            }
            }
        } else {
            throw new IllegalArgumentException("DatabaseFolderAccessCommand can be used only for wrap DatabaseCommandBase");
        }
    }
}
