package ru.pelraro.util.export;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Renders a mail as a page for paper or PDF (logo, subject, sender, body) in a web view of its own, whose client
 * takes over once the page is there.
 */
public abstract class MessagePageHelper {

    private final MailApplication mApplication;
    private final MailMessageContent mContent;

    protected MessagePageHelper(MailApplication application, MailMessageContent content) {
        mApplication = application;
        mContent = content;
    }

    protected MailMessageContent getContent() {
        return mContent;
    }

    protected WebView render(Context context, WebViewClient client) {
        // Without a context, the application is used.
        WebView view = new WebView(context != null ? context : mApplication);
        view.setWebViewClient(client);
        // An HTML body goes in as it is. A plain body, the subject and the sender are escaped, and
        // null or empty becomes "".
        String body = !TextUtils.isEmpty(mContent.getBodyHTML()) ? mContent.getBodyHTML()
                : Html.escapeHtml(TextUtils.isEmpty(mContent.getBodyPlain()) ? "" : mContent.getBodyPlain());
        String page = "<html><body><img src=\"print_logo.png\"/><h3>"
                + Html.escapeHtml(TextUtils.isEmpty(mContent.getSubject()) ? "" : mContent.getSubject()) + "</h3><p>"
                + Html.escapeHtml(TextUtils.isEmpty(mContent.getFrom()) ? "" : mContent.getFrom()) + "</p>"
                + body + "</body></html>";
        view.loadDataWithBaseURL("file:///print/", page, "text/html", "UTF-8", null);
        return view;
    }
}
