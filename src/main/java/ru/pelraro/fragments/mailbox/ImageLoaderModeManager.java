package ru.pelraro.fragments.mailbox;

/**
 * Says whether a mail's images may load by themselves, and tells its listeners when loading is
 * resumed or paused.
 */
public interface ImageLoaderModeManager {

    /**
     * True when images load by themselves, without the user asking.
     */
    boolean areImagesCached();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener {
        void onResume();

        void onPause();
    }
}
