package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.view.ScrollableViewPager;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadRegularActivity;

import static ru.pelraro.StubMailbox.hasText;

/**
 * The message screen shows the banner the ad server gives for the place under the mail in its banner slot, on every
 * page of the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScreenBannerTest {

    private Context context;
    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void pagingThroughFiveMailsAndBackShowsTheBannerOnEach() throws Exception {
        MailStore.Message newest = null;
        for (int i = 0; i < 5; i++) {
            newest = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner " + i, "At eight");
        }
        mailbox.server.getAds().setBanners("messagebelow", "{\"frequency\": 0, \"banners\": [{\"providers\": [{\"type\": \"RB_SERVER\","
                + " \"title\": \"Cloud for your mail\", \"cta_title\": \"Open\"}]}]}");
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(CommonDataManager.from(context).getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
        MailMessage shown = CommonDataManager.from(context).getMessageFromCache(StubMailbox.LOGIN, newest.id);
        final ReadRegularActivity activity = Robolectric.buildActivity(ReadRegularActivity.class,
                HeaderInfoBuilder.createFromMessage(shown).getViewActivityIntent(context)).setup().get();
        ScrollableViewPager pager = (ScrollableViewPager) activity.findViewById(R.id.read_pager);
        awaitBanner(activity);
        for (int step : new int[]{1, 1, 1, 1, -1, -1, -1, -1}) {
            pager.setCurrentItem(pager.getCurrentItem() + step, false);
            awaitBanner(activity);
        }
    }

    private static void awaitBanner(final ReadRegularActivity activity) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MailViewFragment page = activity.getCurrentMailViewFragment();
                return page != null && page.getView() != null && hasText(page.getView(), "Cloud for your mail")
                        && hasText(page.getView(), "Open");
            }
        });
    }
}
