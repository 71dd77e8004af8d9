package ru.pelraro.mailapp.service.background;

import android.app.Service;

import ru.pelraro.util.log.Log;

/**
 * How a {@link BackgroundService} answers a start: with the normal result, or, for a service that is to stop
 * when its start fails, by starting, ignoring the result and answering the fallback, stopping itself if the
 * start threw.
 */
public class StartCommandStrategy {

    private static final Log log = Log.getLog(StartCommandStrategy.class);

    private final boolean stopWhenStartFailed;

    public StartCommandStrategy(boolean stopWhenStartFailed) {
        this.stopWhenStartFailed = stopWhenStartFailed;
    }

    public <T> T handleStart(Service service, Delegate<T> delegate) {
        // On the normal path the result and any exception come straight from the delegate.
        if (!stopWhenStartFailed) {
            return delegate.superResult();
        }
        try {
            // Only RuntimeException is caught; checked exceptions and errors propagate.
            delegate.startIgnoringResult();
        } catch (RuntimeException e) {
            log.e("Unable to start " + service.getClass().getSimpleName(), e);
            service.stopSelf();
        }
        // The fallback is returned whether the start succeeded or threw.
        return delegate.fallbackResult();
    }

    /**
     * superResult is used only when stopWhenStartFailed is false; the other two are used only when
     * it is true.
     */
    public interface Delegate<T> {
        T superResult();

        T fallbackResult();

        void startIgnoringResult();
    }
}
