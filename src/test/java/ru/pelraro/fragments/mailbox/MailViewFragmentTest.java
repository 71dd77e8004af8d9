/*
 * Drives ReadRegularActivity against a StubMailbox backed by a stub mail server. setUp adds one
 * message to folder 0 and loads that folder, each test opens the reader on the message, and
 * tearDown stops the mailbox. Since loading happens asynchronously, each test polls with
 * StubMailbox.waitFor until the screen reaches the expected state. Some tests swap server handlers
 * to force failures or to hold a cloud upload in mid-request. contentRequests and
 * hasTextContaining are the helpers for counting requests and searching views.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mailserver.AttachHandlers;
import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.ui.ReadRegularActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message screen in the folder reader: it shows the mail's subject, sender and body from the stub server and
 * marks the mail read, and "Show" reveals its recipients (the page shows again when swiped two pages away and back);
 * a mail the server no longer has shows the load error, and one that fails to load offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewFragmentTest {

    private StubMailbox mailbox;
    private MailStore.Message message;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        message = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight");
        message.body = "<p>At eight, at the corner</p>";
        mailbox.loadFolder(0);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void showsSubjectSenderAndBodyAndMarksRead() throws Exception {
        final ReadRegularActivity activity = mailbox.openReader(message);
        // The body load and the read flag change asynchronously, so the wait needs both: the web
        // view's last loadDataWithBaseURL holds the HTML text, and the server's message is no
        // longer unread.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowWebView.LoadDataWithBaseURL data = body(activity);
                return data != null && data.data.contains("At eight, at the corner") && !message.unread;
            }
        });
        View screen = activity.getCurrentMailViewFragment().getView();
        // These views are read only after the wait, once the fragment's view holds loaded content.
        assertEquals("Dinner", ((TextView) screen.findViewById(R.id.mailbox_mailmessage_content_theme)).getText().toString());
        assertTrue(hasTextContaining(screen.findViewById(R.id.from_addr_block), "Boris"));
    }

    @Test
    public void showRevealsTheRecipients() throws Exception {
        message.to = "Anna <anna@example.org>";
        // Two more messages in folder 0 give the pager three pages, which leaves room to swipe two
        // pages away from the first message and back.
        mailbox.account.addMessage(0, null, "Carl <carl@example.org>", "Lunch", "At noon");
        mailbox.account.addMessage(0, null, "Dora <dora@example.org>", "Tea", "At five");
        final ReadRegularActivity activity = mailbox.openReader(message);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.read_pager);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentMailViewFragment().getMessageContent() != null && pager.getAdapter().getCount() == 3;
            }
        });
        View screen = activity.getCurrentMailViewFragment().getView();
        // toggle_btn is the Show control; after the click the to block holds Anna, and the cc
        // block stays GONE because no cc was set.
        screen.findViewById(R.id.toggle_btn).performClick();
        assertTrue(hasTextContaining(screen.findViewById(R.id.to_addr_block), "Anna"));
        assertEquals(View.GONE, screen.findViewById(R.id.cc_addr_block).getVisibility());

        // Two swipes with false and two with true move the pager two pages away and back, so the
        // page's view is built again. The wait then checks that the current page is the original
        // message and shows its subject.
        StubMailbox.swipe(pager, false);
        StubMailbox.swipe(pager, false);
        StubMailbox.swipe(pager, true);
        StubMailbox.swipe(pager, true);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailViewFragment page = activity.getCurrentMailViewFragment();
                return page.getHeaderInfo().getMailMessageId().equals(message.id) && page.getView() != null
                        && StubMailbox.hasText(page.getView(), "Dinner");
            }
        });
    }

    @Test
    public void mailGoneFromServerShowsLoadError() throws Exception {
        // The message is removed from the stub account before the reader opens, so the content
        // request finds nothing and the error shows with no retry offered.
        mailbox.account.remove(Collections.singletonList(message.id));
        final ReadRegularActivity activity = mailbox.openReader(message);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View error = activity.getCurrentMailViewFragment().getView().findViewById(R.id.unable_to_load_message);
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.getCurrentMailViewFragment().getView().findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void mailThatFailsToLoadOffersARetryThatAsksTheServerAgain() throws Exception {
        // From here on every content request gets HTTP 500 with an empty JSON object, which the
        // screen answers with its retry button.
        mailbox.server.handle("api/v1/messages/message", new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                return new StubMailServer.Reply(500, "{}");
            }
        });
        final ReadRegularActivity activity = mailbox.openReader(message);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentMailViewFragment().getView().findViewById(R.id.retry).getVisibility() == View.VISIBLE;
            }
        });
        // The count is taken before the click, so the wait below passes only when the retry sends
        // at least one new content request.
        final int asked = contentRequests();
        StubMailbox.click(activity.getCurrentMailViewFragment().getView().findViewById(R.id.retry));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contentRequests() > asked;
            }
        });
    }

    @Test
    public void cloudSaveRunningWhileTheScreenIsRecreatedClosesTheProgressThatShowsThen() throws Exception {
        // One link attachment gives the save action something to send; the handler records its URL
        // in the account's cloud list.
        message.attaches.add(new AttachHandlers.Link("f1", "plan.pdf", 4096, "application/pdf", mailbox.server.getUrl() + "/files/f1"));
        // uploading tells the test that the request reached the server; answer holds the reply
        // back, for up to 30 seconds, so the activity can be recreated while the save is in
        // flight.
        final CountDownLatch uploading = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        mailbox.server.handle("api/v1/cloud/save", new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws Exception {
                uploading.countDown();
                answer.await(30, TimeUnit.SECONDS);
                mailbox.account.cloud.addAll(request.params("url"));
                return new StubMailServer.Reply(200, "{\"status\": 200, \"body\": {}}");
            }
        });
        // An ActivityController is used instead of openReader so the test can recreate the
        // activity; the intent is built from the stored copy of the message.
        ActivityController<ReadRegularActivity> reader = Robolectric.buildActivity(ReadRegularActivity.class,
                HeaderInfoBuilder.createFromMessage(mailbox.stored(message)).getViewActivityIntent(RuntimeEnvironment.getApplication())).setup();
        final ReadRegularActivity activity = reader.get();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailViewFragment page = activity.getCurrentMailViewFragment();
                return page != null && page.getMessageContent() != null;
            }
        });
        // Starts the save from the toolbar menu; the progress fragment is tagged
        // SAVE_ATTACH_TO_CLOUD.
        StubMailbox.toolbarMenu(activity.getWindow().getDecorView()).performIdentifierAction(R.id.toolbar_mailview_action_save_to_cloud, 0);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return uploading.getCount() == 0;
            }
        });

        // The recreate happens while the server handler is still blocked; idling the main looper
        // lets the new activity restore its fragments and show the progress dialog again.
        final ReadRegularActivity recreated = reader.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment progress = (DialogFragment) recreated.getCurrentMailViewFragment().getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD");
        assertTrue(progress.getDialog().isShowing());
        // Releasing the reply completes the save; the wait passes only when the progress fragment
        // is gone from the recreated page's fragment manager.
        answer.countDown();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailViewFragment page = recreated.getCurrentMailViewFragment();
                return page != null && page.getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD") == null;
            }
        });
        // The server received exactly the one attachment URL, once.
        assertEquals(Collections.singletonList(mailbox.server.getUrl() + "/files/f1"), mailbox.account.cloud);
    }

    /**
     * Counts every recorded request to the message content path, whatever its outcome.
     */
    private int contentRequests() {
        int count = 0;
        for (StubMailServer.Request request : mailbox.server.getRequests()) {
            if (request.path.equals("api/v1/messages/message")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null while the fragment has no web view; otherwise the last data the shadow saw loaded into
     * it.
     */
    private static ShadowWebView.LoadDataWithBaseURL body(ReadRegularActivity activity) {
        WebView webView = activity.getCurrentMailViewFragment().getWebView();
        return webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    /**
     * Depth-first search of the view tree: returns true at the first TextView whose text contains
     * the string and searches the children of any ViewGroup; a view of any other kind gives false.
     */
    private static boolean hasTextContaining(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasTextContaining(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
