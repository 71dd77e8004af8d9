package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the user has scrolled to the end of a list; listeners hear it once, until it is reset.
 */
public class EndlessItem {

    /**
     * Told when the user reaches the end of the list.
     */
    public interface Listener {
        void onEndReached();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean reached;

    public void addListener(Listener listener) {
        // A listener added twice still hears the end only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void onEndReached() {
        // Later calls do nothing until reset(), so repeated calls at the end notify once.
        if (!reached) {
            reached = true;
            for (Listener listener : listeners) {
                listener.onEndReached();
            }
        }
    }

    public void reset() {
        reached = false;
    }
}
