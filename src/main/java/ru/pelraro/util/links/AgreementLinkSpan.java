/*
 * Makes part of agreement text tappable: a tap first reports the link to the listener, then opens
 * it with an ACTION_VIEW intent.
 */
package ru.pelraro.util.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in agreement text: a tap tells the listener and opens the link in the browser.
 */
public class AgreementLinkSpan extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClicked(@NonNull String link);
    }

    private final Context context;
    private final String link;
    private final LinkClickListener listener;

    public AgreementLinkSpan(Context context, String link, LinkClickListener listener) {
        this.context = context;
        this.link = link;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onLinkClicked(link);
        // NEW_TASK lets the start succeed when the context is not an Activity. The listener runs
        // first, so it hears of the tap even if no app handles the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
