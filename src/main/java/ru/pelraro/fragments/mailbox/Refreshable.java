/*
 * Single-method callback that asks an implementation to refresh itself.
 */
package ru.pelraro.fragments.mailbox;

public interface Refreshable {

    void refresh();

}
