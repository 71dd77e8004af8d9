/*
 * Moves messages for each of the profile's folders that carry a move flag. The constructor queues
 * a database select of those folders, and a successful select queues one MoveMessageToFolder per
 * folder with the given flag. The group result starts as OK, and each move's result can replace it
 * under the rule in onExecuteCommand.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.SelectFoldersWithMoveFlagCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Log;

public class MoveMessagesWithFlagCommand extends MailboxCommandBase {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final boolean moveFlag;
    private final static Log LOG = Log.getLog(MoveMessagesWithFlagCommand.class);

    public MoveMessagesWithFlagCommand(Context context, MailboxContext mailboxContext, boolean moveFlag) {
        super(context, mailboxContext);
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.moveFlag = moveFlag;
        // The folder lookup is keyed by the profile login.
        addCommand(new SelectFoldersWithMoveFlagCommand(context, mailboxContext.getProfile().getLogin()));
        // Starting from OK means a failed select, or one that finds no folders, leaves the command
        // reporting OK.
        setResult(new CommandStatus.OK<>());
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectFoldersWithMoveFlagCommand && DatabaseCommand.statusOK(result)) {
            List<MailBoxFolder> folders = ((AsyncDbHandler.CommonResponse) result).getList();
            LOG.d("Get folders with move flag, " + folders);
            // A null or empty folder list queues no moves.
            if (folders != null && !folders.isEmpty()) {
                for (MailBoxFolder folder : folders) {
                    addCommand(new MoveMessageToFolder(context, mailboxContext, folder, moveFlag));
                }
            }
        } else if (command instanceof MoveMessageToFolder &&
                (getResult() == null || getResult() instanceof CommandStatus.NOT_EXECUTED ||
                (CommandStatusUtils.statusOK(getResult()) && !CommandStatusUtils.statusOK(result)))) {
            // A move's result replaces the group result when none is set, when it is NOT_EXECUTED,
            // or when it is OK and the move's result is not. After a failing status is stored,
            // later moves no longer replace it.
            setResult(result);
        }
        return result;
    }
}
