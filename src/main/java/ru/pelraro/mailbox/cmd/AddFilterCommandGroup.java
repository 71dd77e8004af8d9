/*
 * Runs a server command that adds a filter inside a filter command group. It also records whether
 * the server refused the filter with an over_limit error, so a caller can read that flag once the
 * group has run.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.server.AddFilterCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailboxContext;

public class AddFilterCommandGroup extends FilterCommandGroupBase {

	/**
	 * Set when AddFilterCommand returns an ERROR whose data is exactly the string over_limit. This
	 * class never resets it.
	 */
	private boolean overLimit;

	public AddFilterCommandGroup(Context context, MailboxContext mailboxContext, FilterParameters filterParameters){
		super(context, mailboxContext, filterParameters);
		AddFilterCommand addFilterCommand = new AddFilterCommand(context, new AddFilterCommand.Params(mailboxContext, filterParameters));
		addCommand(addFilterCommand);
	}

	@Override
	@CheckForNull
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) {
		T t = super.onExecuteCommand(command, executor);
		// Only errors from the add command are inspected, and the result is passed back unchanged
		// in every case.
		if (command instanceof AddFilterCommand && t instanceof CommandStatus.ERROR) {
			if (((CommandStatus.ERROR) t).getData() instanceof String && ((String) ((CommandStatus.ERROR) t).getData()).equals("over_limit")){
				overLimit = true;
			}
		}
		return t;
	}

	public boolean getOverLimit(){
		return overLimit;
	}
}
