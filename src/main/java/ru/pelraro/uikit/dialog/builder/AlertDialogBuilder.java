/*
 * Wraps the platform AlertDialog.Builder in a chaining API: each setter forwards its values to the
 * platform builder and returns this builder. create wraps the built platform dialog in a
 * CustomAlertDialog, and show creates one and then shows it. Each call to create or show builds a
 * new dialog from the settings made so far, so one builder can produce several dialogs.
 */
package ru.pelraro.uikit.dialog.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import ru.pelraro.uikit.dialog.CustomAlertDialog;

/**
 * Builds the app's alert dialogs (title, message or list or view, buttons) on the platform builder.
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder mBuilder;

    public AlertDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    /**
     * The theme resource is applied by the platform builder to the dialog and to the context that
     * getContext returns.
     */
    public AlertDialogBuilder(Context context, int themeResId) {
        mBuilder = new AlertDialog.Builder(context, themeResId);
    }

    /**
     * This is the builder's context, with the dialog theme applied; inflate views meant for
     * setView with it so they take on that theme.
     */
    public Context getContext() {
        return mBuilder.getContext();
    }

    public AlertDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mBuilder.setItems(items, listener);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mBuilder.setAdapter(adapter, listener);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * A null listener is allowed; the button then only closes the dialog.
     */
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public CustomAlertDialog show() {
        CustomAlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public CustomAlertDialog create() {
        return new CustomAlertDialog(mBuilder.create());
    }
}
