package ru.pelraro.util;

/**
 * Hands out ids for running operations, so that a screen can find its operation again by id.
 */
public interface EventCounter {
    int register(Object event);

    <T> T get(int id);
}
