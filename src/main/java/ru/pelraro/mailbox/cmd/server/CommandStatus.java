package ru.pelraro.mailbox.cmd.server;

/**
 * The outcome of a command, with optional data: OK (NOT_MODIFIED is an OK with nothing new) or one
 * of the failures.
 */
public class CommandStatus<T> {

    /**
     * Typed Object rather than T so that an ERROR can hold a Throwable whatever T is.
     */
    private final Object data;

    public CommandStatus() {
        this.data = null;
    }

    public CommandStatus(T data) {
        this.data = data;
    }

    /**
     * Package-private, so only classes in this package, such as ERROR, can store an exception.
     */
    CommandStatus(Throwable error) {
        this.data = error;
    }

    /**
     * The data carried (for an ERROR made from an exception, that exception), or null.
     */
    @SuppressWarnings("unchecked")
    public T getData() {
        // Unchecked: for an ERROR built from a Throwable, the caller gets that Throwable typed as
        // T.
        return (T) data;
    }

    @Override
    public String toString() {
        // For example, new OK<>(5) prints "OK(5)" and new ERROR<>() prints "ERROR".
        return getClass().getSimpleName() + (data == null ? "" : "(" + data + ")");
    }

    public static class OK<T> extends CommandStatus<T> {
        public OK() {
        }

        public OK(T data) {
            super(data);
        }
    }

    /**
     * Extends OK, so statusOK counts it as success.
     */
    public static class NOT_MODIFIED<T> extends OK<T> {
    }

    public static class ERROR<T> extends CommandStatus<T> {
        public ERROR() {
        }

        public ERROR(T data) {
            super(data);
        }

        public ERROR(Throwable error) {
            super(error);
        }
    }

    /**
     * Extends ERROR, so checks for ERROR also catch it.
     */
    public static class ERROR_RETRY_LIMIT_EXCEEDED<T> extends ERROR<T> {
    }

    public static class BAD_REQUEST<T> extends ERROR<T> {
    }

    /**
     * Access to a folder was refused; the data is the folder's id.
     */
    public static class FOLDER_ACCESS_DENIED extends CommandStatus<Long> {
        public FOLDER_ACCESS_DENIED(long folderId) {
            super(folderId);
        }
    }

    /**
     * This, NOT_COMPLETED and CANCELLED are neither OK nor ERROR.
     */
    public static class NOT_EXECUTED<T> extends CommandStatus<T> {
    }

    public static class NOT_COMPLETED<T> extends CommandStatus<T> {
    }

    public static class CANCELLED<T> extends CommandStatus<T> {
    }
}
