/*
 * setUp adds two messages in thread t1 to folder 0 on the stub server, replaces their bodies with
 * HTML and loads the folder. Each test opens a reader, through the mailbox helper or an intent,
 * and waits with awaitShown. awaitShown polls the current page until its view shows the subject
 * and its WebView's last loaded HTML contains the body. page finds an already added
 * MailViewFragment by message id, and find searches a view tree depth-first for the first view of
 * a class.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.view.ScrollableViewPager;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The readers on the stub server: the folder reader started by its intent pages to the next mail by a swipe (the
 * screen is saved as target/reader.png) and marks a mail read when a swipe pages to it, the thread reader opens the
 * thread's first mail, the search reader a search hit (and does not swipe when the search screen opened it).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    private Context context;
    private StubMailbox mailbox;
    private MailStore.Message older;
    private MailStore.Message newer;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        // The older message is added first; a forward swipe from the newer one pages to it.
        older = mailbox.account.addMessage(0, "t1", "Anna <anna@example.org>", "Tickets", "Two seats");
        // awaitShown looks for this HTML text in the data the WebView was loaded with.
        older.body = "<p>Two seats in row five</p>";
        newer = mailbox.account.addMessage(0, "t1", "Bob <bob@example.org>", "Lunch", "See you");
        newer.body = "<p>See you at noon</p>";
        mailbox.loadFolder(0);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagingShowsTheNextMail() throws Exception {
        ReadActivity activity = mailbox.openReader(newer);
        awaitShown(activity, "Lunch", "See you at noon");
        // Swipes the reader's pager forward, which is expected to bring the older message.
        StubMailbox.swipe((ScrollableViewPager) activity.findViewById(R.id.read_pager), true);
        awaitShown(activity, "Tickets", "Two seats in row five");
        // The reader's current message id must follow the page change.
        assertEquals(older.id, activity.getCurrentMailMessageId());
        saveScreen(activity);
    }

    @Test
    public void mailLoadedBesideIsMarkedReadWhenPagedTo() throws Exception {
        final ReadActivity activity = mailbox.openReader(newer);
        // Waits until the neighbouring page has loaded its message.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailViewFragment beside = page(activity, older.id);
                return beside != null && beside.isMessageLoaded();
            }
        });
        // Loading a message on the neighbouring page has not marked it read.
        assertTrue(older.unread);
        StubMailbox.swipe((ScrollableViewPager) activity.findViewById(R.id.read_pager), true);
        StubMailbox.waitFor(new Callable<Boolean>() {
            // Both the server's flag and the locally stored copy must show the message as read.
            public Boolean call() throws Exception {
                return !older.unread && !mailbox.stored(older).isUnread();
            }
        });
    }

    @Test
    public void threadReaderOpensTheThreadsFirstMail() throws Exception {
        // The intent carries the older message's header, yet the reader is expected to show the
        // other message in thread t1.
        Intent intent = new Intent(context.getString(R.string.action_read_first_thread_message))
                .putExtra("extra_mail_header_info", (Parcelable) header(older));
        ReadActivity activity = start(ReadThreadFirstMailActivity.class, intent);
        awaitShown(activity, "Lunch", "See you at noon");
    }

    @Test
    public void searchReaderOpenedFromTheSearchScreenShowsTheHitAndDoesNotSwipe() throws Exception {
        // The search wrapper builds the reader intent for the hit, with the search for "Tickets".
        Intent intent = HeaderInfoBuilder.wrapWithSearchInfo(header(older), new MailboxSearch("Tickets"), true)
                .getViewActivityIntent(context);
        ReadActivity activity = start(ReadSearchActivity.class, intent);
        awaitShown(activity, "Tickets", "Two seats in row five");
        ScrollableViewPager pager = (ScrollableViewPager) activity.findViewById(R.id.read_pager);
        // A down event at (100, 100); false from both intercept and touch shows the pager takes no
        // part in swipes.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    /**
     * Returns null when no added fragment shows that message yet, which the caller's wait treats
     * as not ready.
     */
    private static MailViewFragment page(ReadActivity activity, String mailId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MailViewFragment && mailId.equals(((MailViewFragment) fragment).getHeaderInfo().getMailMessageId())) {
                return (MailViewFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The header is built from the locally stored copy of the server message.
     */
    private HeaderInfo header(MailStore.Message message) throws Exception {
        return HeaderInfoBuilder.createFromMessage(mailbox.stored(message));
    }

    private static <T extends ReadActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the reader's current page shows the subject and the body.
     */
    private static void awaitShown(final ReadActivity activity, final String subject, final String body) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MailViewFragment fragment = activity.getCurrentMailViewFragment();
                // The current page or its view can be missing while the pager is still building,
                // so the check keeps waiting.
                if (fragment == null || fragment.getView() == null) {
                    return false;
                }
                // Takes the first WebView found depth-first in the page's view tree.
                WebView webView = (WebView) find(fragment.getView(), WebView.class);
                // Reads the data of the last loadDataWithBaseURL call, which is null until the
                // page has loaded HTML.
                return StubMailbox.hasText(fragment.getView(), subject) && webView != null
                        && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                        && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(body);
            }
        });
    }

    /**
     * Checks the view itself before its children, and returns the first match in depth-first order
     * or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void saveScreen(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Each size is at least 1, because createBitmap throws IllegalArgumentException for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if "target" does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "reader.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
