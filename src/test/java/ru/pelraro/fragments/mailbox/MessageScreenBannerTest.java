/*
 * Robolectric test that puts five mails in the inbox and one server banner in the "messagebelow"
 * slot, then opens the reader on the last mail added. It pages four steps forward and four back.
 * After the open and after each page change, it waits until the current page's view shows the
 * banner's title and button text. A fresh stub mailbox is built before each test and stopped after
 * it.
 */
package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.view.ScrollableViewPager;
import ru.pelraro.ui.ReadRegularActivity;

import static ru.pelraro.StubMailbox.hasText;

/**
 * The message screen shows the banner the ad server gives for the place under the mail in its banner slot, on every
 * page of the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScreenBannerTest {

    /**
     * Built anew in setUp and stopped in tearDown, so no server or account state carries over
     * between tests.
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
    public void pagingThroughFiveMailsAndBackShowsTheBannerOnEach() throws Exception {
        MailStore.Message newest = null;
        for (int i = 0; i < 5; i++) {
            // Only the last mail added is kept, and the reader opens on it.
            newest = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner " + i, "At eight");
        }
        mailbox.server.getAds().setBanners("messagebelow", "{\"frequency\": 0, \"banners\": [{\"providers\": [{\"type\": \"RB_SERVER\","
                + " \"title\": \"Cloud for your mail\", \"cta_title\": \"Open\"}]}]}");
        mailbox.loadFolder(0);
        ReadRegularActivity activity = mailbox.openReader(newest);
        ScrollableViewPager pager = (ScrollableViewPager) activity.findViewById(R.id.read_pager);
        awaitBanner(activity);
        // Four steps of +1 and then four of -1 end on the starting page, and every page landed on
        // in between must show the banner.
        for (int step : new int[]{1, 1, 1, 1, -1, -1, -1, -1}) {
            pager.setCurrentItem(pager.getCurrentItem() + step, false);
            awaitBanner(activity);
        }
    }

    private static void awaitBanner(final ReadRegularActivity activity) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false, rather than failing, while the current page or its view is not
                // there yet as the pager settles; only then is its text searched.
                MailViewFragment page = activity.getCurrentMailViewFragment();
                return page != null && page.getView() != null && hasText(page.getView(), "Cloud for your mail")
                        && hasText(page.getView(), "Open");
            }
        });
    }
}
