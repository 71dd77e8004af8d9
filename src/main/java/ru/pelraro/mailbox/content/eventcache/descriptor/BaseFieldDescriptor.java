/*
 * Default descriptor behaviour that the other descriptors extend. Hashing and equality are
 * null-safe through Objects, copy hands back the same reference, and string calls toString, so a
 * null argument there throws.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import java.util.Objects;

public class BaseFieldDescriptor<T> implements FieldDescriptor<T> {

    @Override
    public int hashCode(T obj) {
        return Objects.hashCode(obj);
    }

    @Override
    public boolean equals(T left, T right) {
        return Objects.equals(left, right);
    }

    @Override
    public T copy(T obj) {
        return obj;
    }

    @Override
    public String string(T obj) {
        return obj.toString();
    }
}
