/*
 * Caches two separate values from a representation listener, the thread representation and the
 * count of messages in the thread, and filters each for repeats on its own. The wrapper listener
 * routes each callback to its field. notifyOfCachedData replays whichever of the two have been
 * received, representation first, then count.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.eventcache.descriptor.RepresentationDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadRepresentationUseCase;
import ru.pelraro.util.log.Log;

public class LoadRepresentationCache implements EventDataCache<LoadRepresentationUseCase.Listener> {

    /**
     * RepresentationDescriptor supplies the hash, equality and copy that decide whether a new
     * representation is passed on.
     */
    private final CacheField<MailThreadRepresentation, LoadRepresentationUseCase.Listener> mRepresentation =
            new CacheField<MailThreadRepresentation, LoadRepresentationUseCase.Listener>("representation",
                    new RepresentationDescriptor(),
                    new Updater<MailThreadRepresentation, LoadRepresentationUseCase.Listener>() {
                        @Override
                        public void update(LoadRepresentationUseCase.Listener listener, MailThreadRepresentation value) {
                            listener.onUpdateRepresentation(value);
                        }
                    });

    /**
     * The count is stored boxed as Integer; the updater unboxes it when calling the listener, and
     * the default descriptor decides what counts as a repeat.
     */
    private final CacheField<Integer, LoadRepresentationUseCase.Listener> mMessagesInThreadCount =
            new CacheField<Integer, LoadRepresentationUseCase.Listener>("counter in thread",
                    new Updater<Integer, LoadRepresentationUseCase.Listener>() {
                        @Override
                        public void update(LoadRepresentationUseCase.Listener listener, Integer intValue) {
                            listener.onUpdateMessagesInThreadCount(intValue);
                        }
                    });

    @Override
    public LoadRepresentationUseCase.Listener createCachedListener(final Log log, final LoadRepresentationUseCase.Listener baseListener) {
        return new LoadRepresentationUseCase.Listener() {
            @Override
            public void onUpdateRepresentation(MailThreadRepresentation representation) {
                mRepresentation.update(log, baseListener, representation);
            }

            @Override
            public void onUpdateMessagesInThreadCount(int messagesInThreadCount) {
                // The int is autoboxed to Integer to fit the field. The count goes through its own
                // field, so a changed count is forwarded even when the representation is
                // unchanged.
                mMessagesInThreadCount.update(log, baseListener, messagesInThreadCount);
            }
        };
    }

    @Override
    public void notifyOfCachedData(Log log, LoadRepresentationUseCase.Listener listener) {
        mRepresentation.updateCached(log, listener);
        mMessagesInThreadCount.updateCached(log, listener);
    }
}
