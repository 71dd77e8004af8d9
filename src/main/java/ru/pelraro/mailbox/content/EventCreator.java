/*
 * Turns a getter and a parameter into an event of type E.
 */
package ru.pelraro.mailbox.content;

public interface EventCreator<T, P, E> {
    E create(T getter, P param);
}
