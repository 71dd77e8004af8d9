package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

/**
 * A command on a file, run on the FILE_IO executor.
 */
public abstract class FileCommand<P, R> extends Command<P, R> {

    public FileCommand(P params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // All file commands share one single-thread executor, so they run in the order submitted.
        return context.getSingleCommandExecutor("FILE_IO");
    }

    /**
     * A file path with the data to write there.
     */
    public static class FileCommandParams<T> {
        /**
         * No equals of its own: commands built on these params are equal only when they share one
         * instance.
         */
        private final String path;
        private final T data;

        public FileCommandParams(String path, T data) {
            this.path = path;
            this.data = data;
        }

        public String getPath() {
            return path;
        }

        public T getData() {
            return data;
        }
    }
}
