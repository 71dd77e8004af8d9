/*
 * Scheduled Job that replays a stored intent. The intent is kept in a SerializableIntent, and when
 * the job runs it becomes a RemoteExecutionCommand. That command looks up the intent's action in
 * RemoteExecution and runs the matching command on the COMPUTATION executor.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableIntent;

public class RemoteExecutionJob extends Job {

    @NonNull
    private final SerializableIntent mIntent;

    public RemoteExecutionJob(@NonNull Intent intent) {
        super("RemoteExecutionJob");
        // The intent is wrapped so the job can hold it in serializable form; createCommand unwraps
        // it with value().
        mIntent = new SerializableIntent(intent);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new RemoteExecutionCommand(context, mIntent.value());
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            RemoteExecutionJob that = (RemoteExecutionJob) o;
            result = mIntent.equals(that.mIntent);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    public static class RemoteExecutionCommand extends Command {

        /**
         * Context handed to the matched remote command; it comes from createCommand.
         */
        private final Context context;

        @Override
        @Nullable
        protected Object onExecute(CommandContext commandContext) {
            return runRemoteCommand(commandContext);
        }

        public RemoteExecutionCommand(Context context, Intent intent) {
            super(intent);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext contextContext) {
            return contextContext.getSingleCommandExecutor("COMPUTATION");
        }

        @Nullable
        protected CommandStatus<?> runRemoteCommand(CommandContext commandContext) {
            // getParams() returns the intent passed to super in the constructor. An action with no
            // match is skipped, yet the status is still OK with an EmptyResult.
            RemoteExecution execution = RemoteExecution.getExecutionByAction(((Intent) getParams()).getAction());
            if (execution != null) {
                execution.executeCommand(context, (Intent) getParams());
            }
            return new CommandStatus.OK<>(new EmptyResult());
        }
    }
}
