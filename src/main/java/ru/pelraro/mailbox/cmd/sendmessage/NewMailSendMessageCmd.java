package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.FolderMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.cmd.server.SendMessageRequest;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;

/**
 * Sends a new mail; once the server took it, loads the folder it landed in (the sent folder) into the
 * database. The group's result is the send request's status. The send's progress listener hears that the message
 * is sending, and then that it was sent or not.
 */
public class NewMailSendMessageCmd extends MailboxCommandBase {

    private final SendMailEditableParameters mParams;

    public NewMailSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, SendMessageRequest.class);
        mParams = params;
        // The send request is the only command added up front; marks and folder loads join the
        // group only after it succeeds.
        addCommand(new SendMessageRequest(context, params));
    }

    protected SendMailEditableParameters getSendParams() {
        return mParams;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        boolean sending = command instanceof SendMessageRequest;
        if (sending) {
            // Reported before the request runs, so the listener shows the send as in progress for
            // its whole run.
            reportStatus(NotificationType.SENDING);
        }
        T result = super.onExecuteCommand(command, context);
        if (sending) {
            reportStatus(CommandStatusUtils.statusOK(result) ? NotificationType.SENT : NotificationType.ERROR);
        }
        // A failed send adds no further commands: no mark and no folder load.
        if (sending && CommandStatusUtils.statusOK(result)) {
            onMessageSent();
            // Ordered and free of duplicates, so a folder named twice is loaded once, the
            // message's own folder first.
            Set<Long> folders = new LinkedHashSet<>();
            // An OK send request carries the id of the folder the message landed in as its data.
            folders.add((Long) ((CommandStatus<?>) result).getData());
            addFoldersToRefresh(folders);
            // Each folder gets its own load command, added to this group after the send and any
            // mark.
            for (Long folder : folders) {
                addCommand(new FolderMailsCommand(getContext(), new LoadMailsParams<>(getMailboxContext(), folder, 0, 60)));
            }
        }
        return result;
    }

    /**
     * The transport types the listener for attachment progress; the app hands a send status listener
     * (SendMessageProgressDetachable), which takes these statuses.
     */
    @SuppressWarnings("unchecked")
    private void reportStatus(NotificationType status) {
        ProgressListenerHolder listener = mParams.getProgressListener();
        if (listener != null) {
            listener.updateProgress(SendMessageProgressDetachableStatus.getBuilder().setCurrentOperationStatus(status)
                    .setMessageAccount(getMailboxContext().getProfile().getLogin()).build());
        }
    }

    /**
     * Runs once the server took the message, before its folders are loaded.
     */
    protected void onMessageSent() {
    }

    /**
     * Adds the folders besides the message's own that the send changed.
     */
    protected void addFoldersToRefresh(Set<Long> folders) {
    }
}
