package ru.pelraro.utils.datastructures;

import java.util.AbstractList;
import java.util.List;

/**
 * A read view of a list whose indexes wrap around: index {@code size()} is the first element again.
 */
public class CircularBuffer<V> extends AbstractList<V> {
    private final List<V> items;

    public CircularBuffer(List<V> items) {
        this.items = items;
    }

    @Override
    public V get(int index) {
        // With 3 items, get(4) is item 1. An empty list throws ArithmeticException; a negative
        // index throws.
        return items.get(index % items.size());
    }

    @Override
    public int size() {
        // The plain size, so iterating visits each element once.
        return items.size();
    }
}
