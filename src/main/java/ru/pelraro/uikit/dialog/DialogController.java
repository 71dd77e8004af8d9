package ru.pelraro.uikit.dialog;

/**
 * A dialog that is showing, which its screen closes when it goes.
 */
public interface DialogController {

    /**
     * Closes the dialog. Its screen calls this when it goes away.
     */
    void dismiss();
}
