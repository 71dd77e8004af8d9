package ru.pelraro.fragments.mailbox;

import android.view.View;

/**
 * A screen part in whose view snackbars are shown.
 */
public interface SnackbarHolder {
    /**
     * The view in which this part's snackbars are shown.
     */
    View getSnackbarContainer();
}
