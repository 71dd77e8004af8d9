/*
 * Makes the filter edit the group's first step. The base class turns its answer into the group's
 * result and, when that answer is OK, adds steps that read the filters back and store them.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.server.EditFilterCommand;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Changes a filter on the server and stores the account's filters anew.
 */
public class EditFilterCommandGroup extends FilterCommandGroupBase {

    public EditFilterCommandGroup(Context context, MailboxContext mailboxContext, String filterId, FilterParameters filterParameters) {
        super(context, mailboxContext, filterParameters);
        addCommand(new EditFilterCommand(context, new EditFilterCommand.Params(mailboxContext, filterId, filterParameters)));
    }
}
