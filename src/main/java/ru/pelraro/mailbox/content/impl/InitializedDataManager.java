/*
 * Keeps two separate listener registries, one for a plain "initialized" signal and one that passes
 * a CommonDataManager to listeners once it is set up, and fans each signal out to every listener
 * registered at that moment. Callers reach the shared instance through Locator from any Context.
 * Both registries are CopyOnWriteArrayList, so registration and notification may come from
 * different threads, and each notification walks a snapshot: a listener added or removed during a
 * callback is not seen until the next pass.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.utils.Locator;

public class InitializedDataManager {

    /**
     * Adding the same listener twice stores it twice, so it is called twice per notification, and
     * one unregister call removes only one of the entries.
     */
    private final CopyOnWriteArrayList<InitDataManagerListener> mInitListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SetUpDataManagerListener> mOnSetUpListeners = new CopyOnWriteArrayList<>();

    public static InitializedDataManager from(Context context) {
        return Locator.from(context).locate(InitializedDataManager.class);
    }

    public void registerInitDataManager(InitDataManagerListener listener) {
        mInitListeners.add(listener);
    }

    public void unregisterInitDataManager(InitDataManagerListener listener) {
        mInitListeners.remove(listener);
    }

    /**
     * Package-private, so only code in this package can fire the initialized signal, while the
     * set-up signal below is public.
     */
    void notifyInitializedDataManagerListeners() {
        for (final InitDataManagerListener listener : mInitListeners) {
            listener.onInitialized();
        }
    }

    public void registerSetUpDataManager(SetUpDataManagerListener listener) {
        mOnSetUpListeners.add(listener);
    }

    public void unregisterSetUpDataManager(SetUpDataManagerListener listener) {
        mOnSetUpListeners.remove(listener);
    }

    public void notifySetUpDataManagerListeners(CommonDataManager dataManager) {
        for (final SetUpDataManagerListener listener : mOnSetUpListeners) {
            listener.onSetUpDataManager(dataManager);
        }
    }
    public interface InitDataManagerListener {

        void onInitialized();
    }

    public interface SetUpDataManagerListener {

        void onSetUpDataManager(CommonDataManager dataManager);
    }
}
