/*
 * Hands a keyed task to a TaskRunner chosen by name and reports success once it is handed over. It
 * runs on the single executor named COMPUTATION, and Params carries the runner name, the task key
 * and the result listener.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.TaskRunner;
import ru.pelraro.util.ResultListeners.ResultListener;

public class ComputationCommand extends Command {

    private Context context;

    public ComputationCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext cmdContext) {
        return cmdContext.getSingleCommandExecutor("COMPUTATION");
    }


    @Nullable
    @Override
    protected Object onExecute(final CommandContext cmdContext) {
        return executeComputation(cmdContext);
    }

    @Nullable
    protected CommandStatus executeComputation(final CommandContext cmdContext) {
        TaskRunner taskRunner =
                TaskRunner.getInstance(context, ((Params) getParams()).getName());
        taskRunner.execute(((Params) getParams()).getKey(),
                ((Params) getParams()).getListener());

        // OK is returned right after execute returns; whatever the task produces goes to the
        // listener passed with the key, not into this command's result.
        return new CommandStatus.OK();
    }

    public static class Params {

        private String name;
        private String key;
        private ResultListener listener;

        public Params(String name, String key, ResultListener listener) {
            super();
            this.name = name;
            this.key = key;
            this.listener = listener;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public ResultListener getListener() {
            return listener;
        }

        /**
         * Equality and hashCode use name and key only, so two Params that differ just in listener
         * are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (name != null ? !name.equals(params.name) : params.name != null)
                return false;
            return !(key != null ? !key.equals(params.key) : params.key != null);

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination; a null name or key contributes 0, so
            // Params(null, null, l) hashes to 0.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            return result;
        }
    }
}
