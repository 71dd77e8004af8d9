/*
 * Keeps the last counters seen by a counter listener so that only changed values are passed on,
 * and a later listener can be sent them again. Listeners made by createCachedListener store and
 * forward through one shared field. notifyOfCachedData replays that field to any listener, or does
 * nothing before the first value arrives.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.usecase.CalculateCounterUseCase;
import ru.pelraro.util.log.Log;

public class CalculateCounterCache implements EventDataCache<CalculateCounterUseCase.Listener> {

    /**
     * No descriptor is passed, so repeats are judged by the default descriptor that CacheField
     * builds for itself.
     */
    private final CacheField<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener> mCounters =
            new CacheField<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener>("counters",
                    new Updater<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener>() {
                        @Override
                        public void update(CalculateCounterUseCase.Listener listener, CalculateCounterUseCase.Counters value) {
                            listener.onUpdateCounter(value);
                        }
                    });

    @Override
    public CalculateCounterUseCase.Listener createCachedListener(final Log log, final CalculateCounterUseCase.Listener baseListener) {
        return new CalculateCounterUseCase.Listener() {
            @Override
            public void onUpdateCounter(CalculateCounterUseCase.Counters folders) {
                mCounters.update(log, baseListener, folders);
            }
        };
    }

    @Override
    public void notifyOfCachedData(Log log, CalculateCounterUseCase.Listener listener) {
        mCounters.updateCached(log, listener);
    }
}
