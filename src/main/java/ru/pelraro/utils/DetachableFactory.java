package ru.pelraro.utils;

/**
 * Makes a detachable event from its parameters.
 */
public interface DetachableFactory<P, D> {

    /**
     * Each implementation decides both the parameter type and the event type.
     */
    D create(P params);
}
