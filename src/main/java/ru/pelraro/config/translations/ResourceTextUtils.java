/*
 * Sets a string resource on a TextView. Before Lollipop it resolves the text itself, using the
 * base context's resources when the view's context does not already return MailResources.
 */
package ru.pelraro.config.translations;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.TextView;

import ru.pelraro.mailbox.content.cache.MailResources;

public class ResourceTextUtils {

    public static void setResourceText(@NonNull TextView textView, @StringRes int resourceStringId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, TextView.setText(int) resolves the id through the view's own
            // context.
            textView.setText(resourceStringId);
        } else {
            Resources resources = textView.getContext().getResources();
            // When the context already returns MailResources, they resolve the text as they are.
            if (!(resources instanceof MailResources)) {
                Context viewContext = textView.getContext();
                if (viewContext instanceof ContextWrapper) {
                    // Only a ContextWrapper is unwrapped, and only by one level; other contexts
                    // keep their own resources.
                    resources = ((ContextWrapper) viewContext).getBaseContext().getResources();
                }
            }
            textView.setText(resources.getText(resourceStringId));
        }
    }


}
