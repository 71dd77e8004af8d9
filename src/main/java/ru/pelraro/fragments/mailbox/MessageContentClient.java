package ru.pelraro.fragments.mailbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.log.Log;

/**
 * The web view client of a message's body: a link of the body opens in the app that handles it, not in the body's
 * view.
 */
class MessageContentClient extends WebViewClient {

    private static final Log LOG = Log.getLog(MessageContentClient.class);

    MessageContentClient(MailMessageContent content) {
    }

    /**
     * This is the string overload. The framework's default request overload passes the url on to
     * it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link leaves the body, whatever its scheme, and opens in the app that handles it.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app handles the link, it is only logged. The link still does not load in the
            // body.
            LOG.w("No app opens " + url);
        }
        // Always true, so the body's view never navigates away from the message.
        return true;
    }
}
