package ru.pelraro.util.export;

import android.webkit.WebViewClient;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Renders a mail for saving as PDF; the given client takes the rendered page (it hands its print adapter on to the
 * export).
 */
public class SaveMailHelper extends MessagePageHelper {

    public SaveMailHelper(MailApplication application, MailMessageContent content) {
        super(application, content);
    }

    public void save(WebViewClient client) {
        // A null context renders the page with the application, so no activity is held.
        render(null, client);
    }
}
