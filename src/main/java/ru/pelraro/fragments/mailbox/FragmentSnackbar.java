/*
 * Lets a fragment act as a SnackbarHost by drawing the snackbar inside the fragment's root view.
 */
package ru.pelraro.fragments.mailbox;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.mailbox.content.SnackbarUpdater;

/**
 * Shows a snackbar in a fragment's own view, for screens whose activity is no {@link SnackbarHost}.
 */
public class FragmentSnackbar implements SnackbarHost {

    private final Fragment mFragment;

    private FragmentSnackbar(Fragment fragment) {
        mFragment = fragment;
    }

    public static FragmentSnackbar from(Fragment fragment) {
        return new FragmentSnackbar(fragment);
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackBar) {
        View view = mFragment.getView();
        // With no root view yet, or one that is not a ViewGroup, nothing is shown and false
        // reports it.
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        // A new updater is built on every call and is attached before the snackbar is shown.
        SnackbarUpdater updater = new SnackbarUpdater((ViewGroup) view, null, view.getContext());
        updater.onAttachSnackBar();
        updater.show(snackBar);
        return true;
    }
}
