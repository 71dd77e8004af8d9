package ru.pelraro.fragments.adapter;

/**
 * A row of the mailbox drawer.
 */
public interface AdapterMailItem {
}
