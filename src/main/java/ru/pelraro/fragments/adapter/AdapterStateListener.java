package ru.pelraro.fragments.adapter;

/**
 * Listens to the state of a list's adapter (the empty state view is one).
 */
public interface AdapterStateListener {
}
