/*
 * Counts messages from the senders of a set of messages. A database command first collects the
 * unique sender strings for the given uids and emails in the current folder. When its result
 * arrives, a server count request runs for those sender addresses, and its count becomes the group
 * result. The folder id and subfolder flag are captured at construction and reused for that
 * request. The request is awaited synchronously, so the thread handling the database result blocks
 * until the count finishes or times out.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CountAllRequestCmd;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.ParsedAddress;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CountAllMessagesCommandGroup", logLevel = Level.D)
public class CountAllMessagesCommandGroup extends MailboxCommandBase {

    /**
     * Read from the mailbox context once at construction, and this captured value is what the
     * later count request receives.
     */
    private final long folderId;
    private final boolean includeSubfolders;

    private static final Log LOG = Log.getLog(CountAllMessagesCommandGroup.class);

    public CountAllMessagesCommandGroup(Context context, MailboxContext mailboxContext, List<String> uids, List<String> emails, boolean includeSubfolders) {
        super(context, mailboxContext);
        String login = mailboxContext.getProfile().getLogin();
        folderId = mailboxContext.getFolderId();
        this.includeSubfolders = includeSubfolders;
        GetUniqueSendersByIdsDbCmd.Params params = new GetUniqueSendersByIdsDbCmd.Params(login, folderId, uids, emails);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) {
        final T result = super.onExecuteCommand(command, executor);

        // Only the database step starts counting, and any other command's result is returned
        // untouched. A null or empty sender collection ends the group with an ERROR status that
        // carries no exception.
        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            Collection<String> senders = extractSenders(result);
            if (senders != null && senders.size() > 0) {
                countSenders(executor, parseSenderEmails(senders));
            } else {
                LOG.e("Unable to get emails of senders");
                setResult(new CommandStatus.ERROR<CountResult>());
            }
        }
        return result;
    }

    private void countSenders(CommandContext executor, List<String> senders) {
        try {
            final CountAllRequestCmd countCommand = createCountCommand(senders);
            // Waits at most five seconds, and a timeout, interruption or failed request becomes an
            // ERROR that carries the exception.
            final CommandStatus<?> result = (CommandStatus<?>) countCommand.execute(executor).get(5, TimeUnit.SECONDS);
            if (result instanceof CommandStatus.OK) {
                // An OK status is expected to hold an Integer count, and the result pairs that
                // count with the deduplicated addresses that were sent.
                int count = (Integer) ((CommandStatus.OK) result).getData();
                String[] emails = senders.toArray(new String[senders.size()]);
                setResult(new CommandStatus.OK<>(new CountResult(emails, count)));
            } else {
                setResult(new CommandStatus.ERROR<CountResult>());
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            setResult(new CommandStatus.ERROR<CountResult>(e));
        }
    }

    private CountAllRequestCmd createCountCommand(List<String> senders) {
        CountAllRequestCmd.Params params = new CountAllRequestCmd.Params(getMailboxContext(), folderId, senders, includeSubfolders);
        return new CountAllRequestCmd(getContext(), params);
    }

    @Nullable
    private Collection<String> extractSenders(Object result) {
        // Anything that is not a CommonResponse gives null, which the caller handles the same way
        // as an empty collection.
        return result instanceof AsyncDbHandler.CommonResponse ? ((AsyncDbHandler.CommonResponse<Collection<String>, ?>)result).getObj() : null;
    }

    private List<String> parseSenderEmails(Collection<String> senders) {
        // The HashSet drops duplicates, so three sender strings of which two parse to the same
        // email give a list of two. The order of the list is not defined.
        Set<String> emails = new HashSet<>();
        for (String sender : senders) {
            final ParsedAddress parsedAddress = new ParsedAddress(sender);
            emails.add(parsedAddress.getEmail());
        }
        return new ArrayList<>(emails);
    }

    public static class CountResult {
        private final String[] emails;
        private final int count;

        public CountResult(String[] emails, int count) {
            // The array is cloned both on the way in and in the getter, so no caller can change
            // the stored addresses.
            this.emails = emails.clone();
            this.count = count;
        }

        public String[] getEmails() {
            return emails.clone();
        }

        public int getCount() {
            return count;
        }
    }
}
