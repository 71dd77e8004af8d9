/*
 * Drives SearchActivity under Robolectric against a StubMailbox whose account each test fills with
 * messages. Each test opens the screen with a MailboxSearch in the launching intent. Loading is
 * asynchronous, so every check first polls with StubMailbox.waitFor until the list or the empty
 * view reaches the awaited state. awaitHits also redraws the list on each poll, because further
 * pages load only once the list has been drawn at its end.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.mailbox.MailboxSearch;

import static ru.pelraro.StubMailbox.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as the message screen opens it: a sender's mails, a tapped hit opening the search reader, paging
 * to the last hit, and a search with no hits saying so, which a pull-down loads again (a new hit comes, a hit the
 * server no longer finds leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Made new in setUp and stopped in tearDown, so messages added in one test never reach
     * another.
     */
    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void searchFromSenderShowsTheSendersMailsAndOpensAHitInTheSearchReader() throws Exception {
        mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight");
        mailbox.account.addMessage(0, null, "Anna <anna@example.org>", "Tickets", "Two seats");
        // Only mail from this address should match, so Anna's message must stay out of the list.
        MailboxSearch search = MailboxSearch.createSearchForFrom("boris@example.org");
        // The cast selects putExtra's Parcelable overload. The activity reads the query back under
        // this key.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent()
                .putExtra("extra_search_query", (Parcelable) search)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The row appears only after the search completes, so the test polls rather than checking
        // once.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubMailbox.rowOf(list, "Dinner") != null;
            }
        });
        // Checked only after Dinner has arrived, so a missing Tickets row means it was filtered
        // out, not that it has yet to load.
        assertNull(StubMailbox.rowOf(list, "Tickets"));

        // Child 0 is the single hit, Dinner.
        click(list.getChildAt(0));
        // Robolectric records the started intent instead of launching it, so its contents can be
        // inspected.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_read_search_message), intent.getAction());
        assertTrue(intent.getBooleanExtra("extra_from_search_activity", false));
        // The search goes on as a Serializable under a different key than the one it arrived
        // under.
        assertEquals(search, intent.getSerializableExtra("extra_search"));
        // Resolving the action through the package manager checks that the manifest maps it to the
        // search reader.
        assertEquals("ru.pelraro.ui.ReadSearchActivity",
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void scrollingToTheEndPagesToTheLastHit() throws Exception {
        // 64 messages is more than the first page of 60 holds.
        for (int i = 0; i < 64; i++) {
            mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Subject " + i, "Snippet " + i);
        }
        SearchActivity activity = open(MailboxSearch.createSearchForFrom("boris@example.org"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only the first 60 hits load until the list reaches its end.
        awaitHits(list, 60);
        // Row 59 is the last loaded one. When awaitHits redraws, the endless decoration sees the
        // end and loads the last 4, giving 60 + 4 = 64.
        list.scrollToPosition(59);
        awaitHits(list, 64);
    }

    @Test
    public void searchWithNoHitsSaysSoAndAPullDownLoadsItAgain() throws Exception {
        // The account has no messages, so the search finds nothing.
        SearchActivity activity = open(MailboxSearch.createSearchForFrom("boris@example.org"));
        final View empty = activity.findViewById(R.id.empty_state);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // Compares the literal English text, so it relies on the default-locale strings.
        assertEquals("Nothing found", ((TextView) empty).getText().toString());

        // The id is kept so the same message can be removed later.
        String id = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight").id;
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The pull-down runs the search again, and this time it finds the new mail.
        StubMailbox.pullDown((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh));
        awaitHits(list, 1);
        // Once a hit is shown, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());

        // The next pull-down must drop the hit the server no longer finds.
        mailbox.account.remove(java.util.Collections.singletonList(id));
        StubMailbox.pullDown((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh));
        // A count of 0 proves the list was emptied, not just left unchanged.
        awaitHits(list, 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static SearchActivity open(MailboxSearch search) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent()
                .putExtra("extra_search_query", (Parcelable) search)).setup().get();
    }

    /**
     * Draws the list, as the screen would (so that its endless decoration sees the end), until it holds the hits.
     */
    private static void awaitHits(final RecyclerView list, final int count) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list may be 0×0 before layout, and Bitmap.createBitmap rejects a zero width
                // or height, hence the minimum of 1.
                list.draw(new Canvas(Bitmap.createBitmap(Math.max(list.getWidth(), 1), Math.max(list.getHeight(), 1),
                        Bitmap.Config.ARGB_8888)));
                // Counts the adapter's items rather than the visible children, so rows off screen
                // count too. It takes the first fragment to be the SearchMailsFragment.
                return ((BaseMailMessagesAdapter<?, ?>) ((SearchMailsFragment) ((SearchActivity) list.getContext())
                        .getSupportFragmentManager().getFragments().get(0)).getItemsProvider()).getItemCount() == count;
            }
        });
    }
}
