/*
 * Long-click handler that puts a fixed text on the system clipboard as a plain-text clip labelled
 * with a string resource, then shows a toast through MessageBuilder. The text, label and toast
 * resources are fixed at construction, and copyToClipboard can also be called directly with any
 * Context.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.MessageBuilder;

public class CopyToClipboardLongClickListener implements View.OnLongClickListener {
    @StringRes
    private final int labelResId;
    private final String clipText;
    @StringRes
    private final int toastResId;

    public CopyToClipboardLongClickListener(@StringRes int labelResId, String clipText) {
        // Falls back to the generic copied-to-clipboard toast text.
        this(labelResId, clipText, R.string.copied_to_clipboard_toast);
    }

    public CopyToClipboardLongClickListener(@StringRes int labelResId, String clipText, @StringRes int toastResId) {
        this.labelResId = labelResId;
        this.clipText = clipText;
        this.toastResId = toastResId;
    }

    @Override
    public boolean onLongClick(View view) {
        copyToClipboard(view.getContext());
        // Returning true marks the long click as consumed.
        return true;
    }

    public void copyToClipboard(Context context) {
        putOnClipboard(context);
        showToast(context);
    }

    private void putOnClipboard(Context context) {
        // The label is resolved from labelResId on every copy, and the clip carries a single item.
        ClipData clipData = new ClipData(context.getString(labelResId), new String[]{"text/plain"}, new ClipData.Item(clipText));
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
    }

    private void showToast(Context context) {
        MessageBuilder.from(context)
                .asToast()
                .setText(context.getString(toastResId))
                .show();
    }
}
