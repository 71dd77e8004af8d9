/*
 * Runs an avatar change for one mailbox and follows up on its outcome. The constructor adds the
 * change request. If it returns an OK status, a profile command for the same login and an upload
 * of the same file path are added. If it returns an ERROR whose payload is a ChangeAvatarError,
 * that value is kept for getError.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.mailbox.cmd.server.ChangeAvatarCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.cmd.server.UploadAvatarCommand;
import ru.pelraro.mailbox.content.ChangeAvatarError;
import ru.pelraro.mailbox.content.MailboxContext;

public class ChangeAvatarFlowCommand extends MailboxCommandBase {

    /**
     * Stays null unless the change request failed with a ChangeAvatarError payload.
     */
    private ChangeAvatarError error;

    public ChangeAvatarFlowCommand(Context context, MailboxContext mailboxContext, String avatarFileName,
                                   ProgressListenerHolder<ChangeAvatarCommand.Progress> progressListenerHolder) {
        super(context, mailboxContext);
        addCommand(new ChangeAvatarCommand(context, new ChangeAvatarCommand.Params(mailboxContext, avatarFileName),
                progressListenerHolder));
    }

    public ChangeAvatarError getError() {
        return error;
    }

    private void setError(ChangeAvatarError error) {
        this.error = error;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        // A null result skips both branches, so it adds no follow-up commands and sets no error.
        if (command instanceof ChangeAvatarCommand && result != null) {
            if (CommandStatusUtils.statusOK(result)) {
                String login = getMailboxContext().getProfile().getLogin();
                addCommand(ProfileCommandFactory.from(getContext()).forLogin(login).createCommand(getContext()));
                // Takes the file path from the finished command's own params, so the upload sends
                // the same file the change used.
                addCommand(new UploadAvatarCommand(((ChangeAvatarCommand.Params)((ChangeAvatarCommand) command).getParams()).getFilePath()));
            } else if (result instanceof CommandStatus.ERROR) {
                CommandStatus.ERROR<?> errorResult = (CommandStatus.ERROR<?>)result;
                // An ERROR carrying any other payload leaves error null.
                if (errorResult.getData() instanceof ChangeAvatarError) {
                    setError((ChangeAvatarError)errorResult.getData());
                }
            }
        }
        return result;
    }
}
