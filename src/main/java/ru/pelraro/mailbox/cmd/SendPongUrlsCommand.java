/*
 * Reads stored pong URLs from the database, sends one SendPongCmd per URL, then passes the ids of
 * successful pongs to RemovePongUrlsCommand. Each step runs as a child of this group, and
 * onExecuteCommand adds the next children as results arrive. Pong commands are mapped back to
 * their row ids through their hashCode, and successful ids accumulate in pongIds.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.GetPongUrlsCommand;
import ru.pelraro.mailbox.cmd.database.RemovePongUrlsCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.PongHttpRequest;
import ru.pelraro.mailbox.cmd.server.SendPongCmd;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.PongUrl;

public class SendPongUrlsCommand extends CommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final List<Integer> pongIds;
    /**
     * Maps a pong command's hashCode to the generated id of the URL it was created for.
     */
    private final Map<Integer, Integer> generatedIdsByHash;

    public SendPongUrlsCommand(Context context, MailboxContext mailboxContext) {
        super();
        pongIds = new ArrayList<>();
        generatedIdsByHash = new HashMap<>();
        this.context = context;
        this.mailboxContext = mailboxContext;
        addCommand(new GetPongUrlsCommand(context));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext cmdContext) {
        T result = super.onExecuteCommand(command, cmdContext);

        if (command instanceof GetPongUrlsCommand && DatabaseCommand.statusOK(result)) {
            GetPongUrlsCommand getPongCommand = (GetPongUrlsCommand) command;
            AsyncDbHandler.CommonResponse<PongUrl, ?> response = getPongCommand.getResult();
            List<PongUrl> urls = response.getList();
            // A failed read or a null list queues no pongs, so the group ends after the read.
            if (urls != null) {
                for (PongUrl url : urls) {
                    final SendPongCmd pongCommand = createPongCommand(url.getUrl());
                    generatedIdsByHash.put(pongCommand.hashCode(), url.getGeneratedId());
                    addCommand(pongCommand);
                }
            }
        } else if (command instanceof SendPongCmd) {
            if (result instanceof CommandStatus.OK) {
                // Only OK counts; any other status leaves that URL's id out of the removal.
                pongIds.add(generatedIdsByHash.get(command.hashCode()));
            }
            // Checked after each pong, so the removal is added once, when the last queued command
            // finishes and at least one pong succeeded.
            if(!hasMoreCommands() && !pongIds.isEmpty()) {
                addCommand(new RemovePongUrlsCommand(context, pongIds));
            }
        }

        return result;
    }

    private SendPongCmd createPongCommand(String url) {
        PongHttpRequest pongHttpRequest = new PongHttpRequest(context, Uri.parse(url));
        SendPongCmd.PongCommandParams pongParams = new SendPongCmd.PongCommandParams(mailboxContext);
        return new SendPongCmd(context, pongParams, pongHttpRequest);
    }

}
