/*
 * Receives notifications as edit mode begins and ends, and as its selection changes.
 */
package ru.pelraro.fragments.mailbox;

public interface EditModeCallbacks {
    void onEditModeStarted();

    void onEditModeFinished();

    void onSelectionChanged();
}
