package ru.pelraro.mailbox.cmd;

/**
 * The default place for callbacks: the thread that completes the future.
 */
public class Schedulers {

    private static final LifecycleOwner IMMEDIATE = new LifecycleOwner() {
        @Override
        public void post(Runnable runnable) {
            // Runs inline on whichever thread posts: the one completing the task or, for a future
            // already done, the one calling observe.
            runnable.run();
        }
    };

    public static LifecycleOwner getDefault() {
        return IMMEDIATE;
    }
}
