/*
 * Contract for hashing, comparing, copying and describing values of one type.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

public interface FieldDescriptor<T> {
    int hashCode(T obj);

    boolean equals(T left, T right);

    T copy(T obj);

    String string(T obj);
}
