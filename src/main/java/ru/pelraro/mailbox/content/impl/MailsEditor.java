package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.EditMailsCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.cmd.database.MarkMessages;
import ru.pelraro.mailbox.cmd.database.MoveMessages;
import ru.pelraro.mailbox.cmd.database.UndoData;
import ru.pelraro.mailbox.cmd.database.UnsubscribeMessages;
import ru.pelraro.mailbox.cmd.server.BaseMoveMessageRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MarkMessage;
import ru.pelraro.mailbox.cmd.server.MoveMessage;
import ru.pelraro.mailbox.cmd.server.Unsubscribe;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Edits mails of an account by id. Each action runs the access checks and hands its edit to the request submitter:
 * the edit changes the database at once and reaches the server when the undo delay is over. Spam is a move to the
 * spam folder (950), not spam a move back to the inbox (0), remove a removal (folder -1); unsubscribing leaves the
 * mails no newsletters. The ids go to the server even for mails the database does not hold (a notification's new
 * mail).
 */
public class MailsEditor extends BaseEditor<MailsEditor> {

    /**
     * The ids array is kept as passed, not copied. Changing it later changes what later actions
     * select and send.
     */
    private final String[] mIds;

    public MailsEditor(Context context, CommonDataManager dataManager, String... ids) {
        super(context, dataManager);
        mIds = ids;
    }

    protected String[] getIds() {
        return mIds;
    }

    /**
     * The mails the editor is about.
     */
    protected EditMessages.Selection getSelection(MailboxContext mailboxContext) {
        return EditMessages.Selection.mails(mailboxContext.getProfile().getLogin(), mIds);
    }

    /**
     * The ids to send to the server, given the mails the database step found.
     */
    protected String[] getServerIds(String[] foundMailIds) {
        // The database's findings are ignored here, so mails missing locally still reach the
        // server. MetaThreadsEditor sends the found ids instead.
        return mIds;
    }

    @Override
    public MoveAction mark(final MarkOperation operation) throws AccessibilityException {
        // Access is checked before anything is built; on failure AccessibilityException leaves the
        // database and server untouched.
        performChecks();
        final MailboxContext mailbox = getMailboxContext();
        // The database edit is built now. The server request is made only when the command calls
        // createServerRequest with the ids it found. Both use the same captured mailbox.
        return submit(new EditMailsCommand(getContext(), mailbox, new MarkMessages(getContext(), getSelection(mailbox), operation)) {
            @Override
            protected Command<?, CommandStatus<?>> createServerRequest(String[] foundMailIds) {
                return new MarkMessage(getContext(), new MarkMessage.Params(mailbox, operation, getServerIds(foundMailIds)));
            }
        });
    }

    @Override
    public MoveAction move(final long folderId) throws AccessibilityException {
        performChecks();
        final MailboxContext mailbox = getMailboxContext();
        return submit(new EditMailsCommand(getContext(), mailbox, new MoveMessages(getContext(), getSelection(mailbox), folderId)) {
            @Override
            protected Command<?, CommandStatus<?>> createServerRequest(String[] foundMailIds) {
                return new MoveMessage(getContext(), new MoveMessage.Params(mailbox, folderId, getServerIds(foundMailIds)));
            }
        });
    }

    @Override
    public MoveAction remove() throws AccessibilityException {
        // Folder -1 means removal, not a real folder.
        return move(-1L);
    }

    @Override
    public MoveAction spam() throws AccessibilityException {
        return move(950L);
    }

    @Override
    public MoveAction unspam() throws AccessibilityException {
        return move(0L);
    }

    /**
     * Not undoable: the editor itself is returned.
     */
    @Override
    public MailsEditor unsubscribe() throws AccessibilityException {
        performChecks();
        final MailboxContext mailbox = getMailboxContext();
        // The result of submit is dropped, so the caller gets no handle to undo; this is returned
        // for chaining.
        submit(new EditMailsCommand(getContext(), mailbox, new UnsubscribeMessages(getContext(), getSelection(mailbox))) {
            @Override
            protected Command<?, CommandStatus<?>> createServerRequest(String[] foundMailIds) {
                return new Unsubscribe(getContext(), new BaseMoveMessageRequest.Params(mailbox, getServerIds(foundMailIds)));
            }
        });
        return this;
    }

    private MoveAction submit(EditMailsCommand command) {
        // Every edit goes through the request submitter with UndoData as its result type.
        return getRequestSubmitter().submitRequest(command, UndoData.class);
    }
}
