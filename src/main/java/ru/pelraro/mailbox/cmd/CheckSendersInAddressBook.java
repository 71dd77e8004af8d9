package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.LoadMessages;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Whether a sender of some stored mails is in the phone's address book: loads the mails, then looks for each sender
 * among the contacts. The result is true as soon as one is found.
 */
public class CheckSendersInAddressBook extends CommandGroup {

    private final Context mContext;

    public CheckSendersInAddressBook(Context context, LoadMessages loadMessages) {
        mContext = context;
        addCommand(loadMessages);
        // The result stays false unless a contact check finds a sender.
        setResult(false);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only a successful load adds checks, so a failed load leaves the result false.
        if (command instanceof LoadMessages && DatabaseCommand.statusOK(result)) {
            // The set removes repeated senders and keeps them in the order first seen, so each
            // address is checked once.
            Set<String> senders = new LinkedHashSet<>();
            for (MailMessage message : ((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result).getList()) {
                senders.add(message.getParsedFrom().getEmail());
            }
            for (String sender : senders) {
                addCommand(new CheckContactExistsCommand(mContext, sender));
            }
        } else if (result instanceof CheckContactExistsCommand.ContactCheckResult
                && ((CheckContactExistsCommand.ContactCheckResult) result).getFound()) {
            // The first sender found sets true and removes the remaining commands, so later checks
            // do not run.
            setResult(true);
            removeAllCommands();
        }
        // Each command's own result is returned unchanged; the group's result is set separately.
        return result;
    }
}
