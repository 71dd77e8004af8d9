package ru.pelraro.fragments.mailbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.utils.datastructures.CircularBuffer;

/**
 * Iterator over an unmodifiable list of values.
 * If end of iterator is reached, the next iteration is started from beginning of list.
 */
public class CyclicIterator<V> {
    private final List<V> items;
    private int index;

    /**
     * The list is wrapped in a circular buffer and then made read-only, so callers cannot change
     * it.
     */
    private CyclicIterator(List<V> items, int index) {
        this.items = Collections.unmodifiableList(new CircularBuffer<>(items));
        this.index = index;
    }

    private CyclicIterator(List<V> items) {
        this(items, 0);
    }

    public final V current() {
        return items.get(index);
    }

    /**
     * The index is incremented before the read, so the first call returns the second element.
     */
    public final V next() {
        return items.get(++index);
    }

    /**
     * The copy shares the same items but starts again from index 0, not from this iterator's
     * position.
     */
    public CyclicIterator<V> copy() {
        return new CyclicIterator<V>(items);
    }

    /**
     * Varargs wrapper. The iterator is built at index 0, so current() gives the first value.
     */
    public static <V> CyclicIterator<V> of(V... values) {
        return new CyclicIterator<V>(Arrays.asList(values));
    }
}
