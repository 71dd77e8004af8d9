/*
 * Puts banners into the stub ad server's message_list placement and checks how the launcher's mail
 * list shows them. start stores the banner JSON and then builds MailboxActivity, so the first list
 * load already finds the banners. awaitBanners collects the bound banner holders in adapter order.
 * The tests then check the row texts and positions, a tap on a banner that was scrolled off and
 * back, and the close quick action. Server-side effects are read from the ad stub's recorded event
 * actions, "open" and "close".
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banners of the launcher's mail list, as the stub ad server gives them for the place message_list: they stand
 * at the list's placement before the mails, a tap opens a banner's link, the close quick action takes a banner away
 * and tells the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListBannersTest {

    /**
     * Each banner has a single RB_SERVER provider. Its title, description and cta_title appear as
     * the row's subject, snippet and button text. CLOUD allows closing and GAMES does not.
     */
    private static final String CLOUD = "{\"can_be_closed\": true, \"providers\": [{\"type\": \"RB_SERVER\","
            + " \"title\": \"Cloud for your mail\", \"description\": \"1 TB free\", \"cta_title\": \"Open\","
            + " \"url\": \"https://cloud.example.org\"}]}";
    private static final String GAMES = "{\"can_be_closed\": false, \"providers\": [{\"type\": \"RB_SERVER\","
            + " \"title\": \"Games\", \"description\": \"Play now\", \"cta_title\": \"Play\", \"url\": \"https://games.example.org\"}]}";

    private StubMailbox mailbox;
    private MailboxActivity activity;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // These two mails are the "+ 2" that awaitBanners adds to the banner count when it checks
        // the item count.
        mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Subject 1", "Snippet 1");
        mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Subject 2", "Snippet 2");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void bannersStandAtTheListsPlacementBeforeTheMails() throws Exception {
        // The banner objects are joined with ", " so that start can place them inside one JSON
        // array.
        start(CLOUD + ", " + GAMES);
        List<BannersAdapter.NativeAdHolder> banners = awaitBanners(2);

        // With two banners, positions 0 and 1 are the banners in server order, and the mails start
        // at position 2.
        assertEquals(0, banners.get(0).getAdapterPosition());
        assertEquals("Cloud for your mail", banners.get(0).subjectView.getText().toString());
        assertEquals("1 TB free", banners.get(0).snippetView.getText().toString());
        assertEquals("Open", banners.get(0).installButton.getText().toString());
        assertEquals(1, banners.get(1).getAdapterPosition());
        assertEquals("Games", banners.get(1).subjectView.getText().toString());
        // Subject 2, the mail added last, is expected at position 2, directly after the banners.
        list().scrollToPosition(2);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = StubMailbox.rowOf(list(), "Subject 2");
                return row != null && list().getChildAdapterPosition(row) == 2;
            }
        });
    }

    /**
     * The banner's row leaves the screen as the list is dragged up, and comes back from the list's cache unbound as
     * it is dragged down again.
     */
    @Test
    public void tapOnABannerScrolledAwayAndBackOpensItsLink() throws Exception {
        // Ten more mails, twelve in all, make the list tall enough for the banner row to scroll
        // off the screen.
        for (int i = 3; i <= 12; i++) {
            mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Subject " + i, "Snippet " + i);
        }
        start(CLOUD);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubMailbox.rowOf(list(), "Cloud for your mail") != null;
            }
        });
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll drags the content up by 30 pixels, from y 200 to y 170, until no
                // attached row shows the banner's title.
                StubMailbox.drag(list(), 100, 200, 100, 170);
                return StubMailbox.rowOf(list(), "Cloud for your mail") == null;
            }
        });
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Then it drags down by 30 pixels per poll until the list cannot scroll further
                // up, which brings the banner row back.
                StubMailbox.drag(list(), 100, 170, 100, 200);
                return !list().canScrollVertically(-1);
            }
        });
        // The tap waits for the scroll state to become idle, so that it lands on a list that is no
        // longer moving.
        StubMailbox.waitForFrames(list(), new Callable<Boolean>() {
            public Boolean call() {
                return list().getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        View banner = StubMailbox.rowOf(list(), "Cloud for your mail");
        // A drag whose start and end are the same point, at the banner row's centre, acts as a tap
        // on that row.
        StubMailbox.drag(list(), banner.getWidth() / 2, banner.getTop() + banner.getHeight() / 2,
                banner.getWidth() / 2, banner.getTop() + banner.getHeight() / 2);
        // Idling the main looper runs the work the touch posted, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must start ACTION_VIEW on the banner's url and record an "open" event on the ad
        // server.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://cloud.example.org", intent.getDataString());
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mailbox.server.getAds().getEventActions().contains("open");
            }
        });
    }

    @Test
    public void closeQuickActionRemovesTheBannerAndTellsTheServer() throws Exception {
        start(CLOUD + ", " + GAMES);
        // open() shows the row's quick actions. Child 1 of the row is their group, and the test
        // taps its last action, which is close.
        QuickActionView row = (QuickActionView) awaitBanners(2).get(0).itemView;
        row.open();
        ViewGroup actions = (ViewGroup) row.getChildAt(1);
        actions.getChildAt(actions.getChildCount() - 1).performClick();

        // After closing CLOUD, awaitBanners(1) needs one banner holder and three items, and the
        // one left must be GAMES.
        List<BannersAdapter.NativeAdHolder> banners = awaitBanners(1);
        assertEquals("Games", banners.get(0).subjectView.getText().toString());
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mailbox.server.getAds().getEventActions().contains("close");
            }
        });
    }

    /**
     * The JSON uses frequency 0 and wraps the given banners in one array. It must be stored before
     * the activity is built so the first load finds it.
     */
    private void start(String banners) {
        mailbox.server.getAds().setBanners("message_list", "{\"frequency\": 0, \"banners\": [" + banners + "]}");
        activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
    }

    /**
     * Waits until the list shows this many banner rows besides the two mails and answers them in list order.
     */
    private List<BannersAdapter.NativeAdHolder> awaitBanners(final int count) throws Exception {
        // The list is cleared on each poll so that a failed poll leaves no stale holders. Only
        // positions with a bound holder are counted.
        final List<BannersAdapter.NativeAdHolder> banners = new ArrayList<>();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = list();
                banners.clear();
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                    if (holder instanceof BannersAdapter.NativeAdHolder) {
                        banners.add((BannersAdapter.NativeAdHolder) holder);
                    }
                }
                // For example, awaitBanners(2) passes only when it finds two banner holders and
                // the adapter holds 4 items.
                return banners.size() == count && list.getAdapter().getItemCount() == count + 2;
            }
        });
        return banners;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }
}
