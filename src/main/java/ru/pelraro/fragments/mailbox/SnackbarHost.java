package ru.pelraro.fragments.mailbox;

/**
 * A screen that shows snackbars.
 */
public interface SnackbarHost {

    /**
     * Shows a snackbar as the given params describe it.
     */
    boolean showSnackbar(SnackbarParams snackBar);

    /**
     * Told when a snackbar appeared and when it went.
     */
    interface Callback {
        void onShown();

        void onDismissed();
    }
}
