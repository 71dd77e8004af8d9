package ru.pelraro.util.export;

import android.app.Activity;
import android.content.Context;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Prints a mail: once its page is rendered, the page goes to the system's print dialog as a job named after the
 * subject.
 */
public class PrintHelper extends MessagePageHelper {

    public PrintHelper(MailApplication application, MailMessageContent content) {
        super(application, content);
    }

    public void print(final Activity activity) {
        if (activity == null) {
            // Without an activity there is no print service to ask, so nothing is rendered.
            return;
        }
        render(activity, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A null subject names the job "null".
                String jobName = String.valueOf(getContent().getSubject());
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
                }
            }
        });
    }
}
