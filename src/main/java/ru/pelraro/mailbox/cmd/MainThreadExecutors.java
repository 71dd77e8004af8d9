package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers callbacks on the main thread, posted to the main looper.
 */
public class MainThreadExecutors {

    private static final LifecycleOwner MAIN_THREAD = new LifecycleOwner() {
        // Built once with the class and bound to the main looper. A post always runs later, never
        // inline, even when posted from the main thread.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void post(Runnable runnable) {
            handler.post(runnable);
        }
    };

    public static LifecycleOwner getMainThreadExecutor() {
        return MAIN_THREAD;
    }
}
