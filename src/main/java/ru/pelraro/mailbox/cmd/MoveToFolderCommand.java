package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import javax.annotation.CheckForNull;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.cmd.database.MoveMessages;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Moves stored mails of the account into a folder; OK once they are moved. The server learns of the move
 * through the change that follows it.
 */
public class MoveToFolderCommand extends CommandGroup {

    public MoveToFolderCommand(Context context, MailboxContext mailboxContext, long folderId, int moveType, String[] mailIds) {
        // NOT_EXECUTED until the move step reports, so a run cut short does not read as OK.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // Mails are selected by the account's login and the given ids.
        addCommand(new MoveMessages(context, EditMessages.Selection.mails(mailboxContext.getProfile().getLogin(), mailIds), folderId));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command instanceof MoveMessages) {
            // Only the move step sets the result: OK when the database reports OK, ERROR
            // otherwise.
            setResult(DatabaseCommand.statusOK(result) ? new CommandStatus.OK<>() : new CommandStatus.ERROR<>());
        }
        return result;
    }
}
