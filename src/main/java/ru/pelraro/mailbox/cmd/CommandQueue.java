package ru.pelraro.mailbox.cmd;

/**
 * The queue a command is submitted on; a {@link ReusePolicy} names the key under which an equal
 * command may stand for another.
 */
public class CommandQueue {

    /**
     * Pairs a command with the class used as the key under which an equal command may be reused.
     */
    public static class ReusePolicy extends CommandQueue {
        private final Command<?, ?> command;
        private final Class<?> key;

        public ReusePolicy(Command<?, ?> command, Class<?> key) {
            this.command = command;
            this.key = key;
        }
    }
}
