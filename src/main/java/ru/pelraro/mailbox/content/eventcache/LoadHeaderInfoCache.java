/*
 * Caches the last header info given to a header listener, forwarding it only when it changes and
 * replaying it to a listener on request. Every wrapper made by createCachedListener writes into
 * the same field, so a value already forwarded through one wrapper is dropped as a repeat when
 * sent through another.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.util.log.Log;

public class LoadHeaderInfoCache implements EventDataCache<LoadHeaderInfoUseCase.Listener> {

    /**
     * Repeats here are judged by the default descriptor that CacheField builds itself.
     */
    private final CacheField<HeaderInfo, LoadHeaderInfoUseCase.Listener> mHeaderInfo =
            new CacheField<HeaderInfo, LoadHeaderInfoUseCase.Listener>("header info",
                    new Updater<HeaderInfo, LoadHeaderInfoUseCase.Listener>() {
                        @Override
                        public void update(LoadHeaderInfoUseCase.Listener listener, HeaderInfo value) {
                            listener.onUpdateHeaderInfo(value);
                        }
                    });

    @Override
    public LoadHeaderInfoUseCase.Listener createCachedListener(final Log log, final LoadHeaderInfoUseCase.Listener baseListener) {
        return new LoadHeaderInfoUseCase.Listener() {
            @Override
            public void onUpdateHeaderInfo(HeaderInfo info) {
                mHeaderInfo.update(log, baseListener, info);
            }
        };
    }

    @Override
    public void notifyOfCachedData(Log log, LoadHeaderInfoUseCase.Listener listener) {
        mHeaderInfo.updateCached(log, listener);
    }
}
