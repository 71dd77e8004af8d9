package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The context menu of a mail body's link, address or image: a titled list whose picked item goes to the target as
 * the result (see WebViewMenu.parseResult).
 */
public class ContextMenuDialog extends TargetedDialogFragment {

    static final String EXTRA_TITLE = "extra_title";
    static final String EXTRA_ITEMS = "extra_items";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<WebViewMenu.Item> items = getItems();
        // Labels and items share indexes, so which picks the item that was clicked.
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(items.get(i).getTitle());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(EXTRA_TITLE))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked item goes to the target as a RESULT_OK result.
                        sendResult(Activity.RESULT_OK, WebViewMenu.createResult(items.get(which)));
                    }
                })
                .create();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<WebViewMenu.Item> getItems() {
        // Unchecked cast: the arguments must hold an ArrayList of items under EXTRA_ITEMS.
        return (ArrayList<WebViewMenu.Item>) getArguments().getSerializable(EXTRA_ITEMS);
    }
}
