/*
 * Runs a given command as a child of a MailboxCommandBase, passing false and the child's class to
 * the base constructor.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.MailboxContext;

public class WrappedCommand extends MailboxCommandBase {

    public WrappedCommand(Context context, MailboxContext mailboxContext, Command command) {
        super(context, mailboxContext, false, command.getClass());
        addCommand(command);
    }

}
