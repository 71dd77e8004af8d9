package ru.pelraro.mailbox.content;

/**
 * A watcher that keeps one of equal detachables: adding one equal to a detachable it holds gives back the one held.
 */
public class QuasiHashSetDetachableWatcher<T> extends DetachableWatcher<T> {

    @Override
    public Detachable<T> addOrThrow(Detachable<T> callback) {
        // A match by entry equality returns the detachable already held and adds nothing.
        int index = indexOf(new DetachableEntry<>(callback));
        return index >= 0 ? get(index).getDetachable() : super.addOrThrow(callback);
    }
}
