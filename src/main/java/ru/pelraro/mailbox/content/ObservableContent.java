package ru.pelraro.mailbox.content;

/**
 * Tells observers when content of the types they list changes.
 */
public interface ObservableContent {

    void observe(ContentObserver observer);

    /**
     * Stops the calls to an observer that was passed to observe.
     */
    void release(ContentObserver observer);
}
