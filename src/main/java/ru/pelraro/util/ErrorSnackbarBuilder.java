package ru.pelraro.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import ru.pelraro.fragments.mailbox.SnackbarHolder;

import ru.pelraro.utils.Locator;

/**
 * Builds the snackbars that tell the user of an error; the registered one is found through the Locator.
 */
public class ErrorSnackbarBuilder {
    protected final Context context;

    public ErrorSnackbarBuilder(Context context) {
        // Application context: the toast fallback keeps no Activity alive, and a snackbar takes
        // its context from the holder's view.
        this.context = context.getApplicationContext();
    }

    public static ErrorSnackbarBuilder from(Context context) {
        // Returns whichever builder is registered, possibly a subclass.
        return Locator.from(context).locate(ErrorSnackbarBuilder.class);
    }

    public ErrorSnackbar createSnackbar() {
        return new ErrorSnackbar();
    }

    /**
     * One error message, shown in its holder's view, or as a toast where there is no holder.
     */
    public class ErrorSnackbar {
        private SnackbarHolder holder;
        private String message;

        public ErrorSnackbar withHolder(SnackbarHolder holder) {
            this.holder = holder;
            return this;
        }

        public ErrorSnackbar withMessage(String message) {
            this.message = message;
            return this;
        }

        public void show() {
            // A holder without a container also falls back to a toast, which is just as long.
            if (holder != null && holder.getSnackbarContainer() != null) {
                Snackbar.make(holder.getSnackbarContainer(), message, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
