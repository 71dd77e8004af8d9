package ru.pelraro.mailbox.content.event;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.eventcache.EventDataCache;
import ru.pelraro.mailbox.content.usecase.UseCase;
import ru.pelraro.util.log.Log;

/**
 * An event of a fragment that runs a use case while the fragment lives: access creates the use case and observes
 * it, every delivery passes the event's cache (repeats are dropped), and a fragment attached again is told what
 * the cache holds. It is not completed by a delivery; {@link #release()} ends it.
 */
public abstract class FragmentUseCaseEvent<T extends Fragment & AccessibilityErrorDelegateFactory & EventAccessor, L, U extends UseCase<L>>
        extends FragmentAccessEvent<T, L> {

    private static final long serialVersionUID = 1L;
    private static final transient Log LOG = Log.getLog(FragmentUseCaseEvent.class);

    private final EventDataCache<L> mCache;
    /**
     * Transient: null after deserialization, and before the first access, until access runs.
     */
    private transient U mUseCase;

    protected FragmentUseCaseEvent(T owner, EventDataCache<L> cache) {
        super(owner);
        mCache = cache;
    }

    protected abstract U createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager);

    @NonNull
    protected abstract L createListener(@NonNull T owner);

    /**
     * A new access (after an access error was resolved) replaces the use case of the earlier one.
     */
    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        if (mUseCase != null) {
            mUseCase.release();
        }
        // The old use case is released before the new one is made, so at most one use case
        // observes this event.
        mUseCase = createUseCase(accessCallBack, getDataManagerOrThrow());
        mUseCase.observe(this);
    }

    /**
     * Null before the first access and after release.
     */
    protected U getUseCase() {
        return mUseCase;
    }

    @NonNull
    @Override
    protected L getCallHandler(@NonNull T owner) {
        return mCache.createCachedListener(LOG, createListener(owner));
    }

    @Override
    public void handle(DataManager.Call<L> call) {
        T owner = getOwner();
        // With no owner the call is not run at all, so its data is dropped and the cache never
        // sees it.
        if (owner != null) {
            call.call(getCallHandler(owner));
        }
    }

    /**
     * An owner attached again is being created anew: what the cache holds is told to it once its creation has run.
     */
    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        // Posted to the main looper so that it runs after the owner's current creation step; the
        // owner is read again because it may have gone by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T current = getOwner();
                if (current != null) {
                    mCache.notifyOfCachedData(LOG, createListener(current));
                }
            }
        });
    }

    /**
     * Stops the use case and lets go of the owner.
     */
    public void release() {
        if (mUseCase != null) {
            mUseCase.release();
            mUseCase = null;
        }
        // After release the event has neither use case nor owner; only a new access starts it
        // again.
        onDetach();
    }
}
