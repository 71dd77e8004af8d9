/*
 * Lifts an element descriptor to whole lists. Hashing, equality, copying and the text form each
 * walk the list in order and hand every element to the wrapped descriptor, so a list gets the same
 * per-element rules as its items. Descriptors nest this way, for example a list of profiles or of
 * meta threads.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListFieldDescriptor<T> extends BaseFieldDescriptor<List<T>> {

    private final FieldDescriptor<T> mDescriptor;

    public ListFieldDescriptor(FieldDescriptor<T> descriptor) {
        this.mDescriptor = descriptor;
    }

    @Override
    public int hashCode(List<T> list) {
        int result = 1;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            // Same formula as List.hashCode, but each element's hash comes from the descriptor.
            // Elements hashing to 2 and 3 give (1*31+2)*31+3 = 1026; an empty list gives 1.
            result = result * 31 + mDescriptor.hashCode(element);
        }
        return result;
    }

    @Override
    public boolean equals(List<T> left, List<T> right) {
        if (left == right) {
            return true;
        }
        // Once the sizes match, both iterators run out together, so reaching true means every pair
        // matched under the element descriptor.
        if (left == null || right == null || left.size() != right.size()) {
            return false;
        }
        Iterator<T> leftIterator = left.iterator();
        Iterator<T> rightIterator = right.iterator();
        while (leftIterator.hasNext() && rightIterator.hasNext()) {
            if (!mDescriptor.equals(leftIterator.next(), rightIterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<T> copy(List<T> obj) {
        // The result is always a fresh ArrayList, even for an empty input, and each element goes
        // through the element descriptor's copy.
        List<T> result = new ArrayList<>(obj.size());
        for (T item : obj) {
            result.add(mDescriptor.copy(item));
        }
        return result;
    }

    @Override
    public String string(List<T> obj) {
        Iterator<T> it = obj.iterator();
        if (it.hasNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (; ; ) {
                T e = it.next();
                // An element that is the list itself prints as a placeholder instead of recursing.
                // Two items print as "[a, b]", and an empty list returns "[]" below.
                sb.append(e == obj ? "(this Collection)" : mDescriptor.string(e));
                if (!it.hasNext()) {
                    return sb.append(']').toString();
                }
                sb.append(',').append(' ');
            }
        }
        return "[]";
    }
}
