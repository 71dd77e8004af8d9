package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.WelcomeActivity;

import static org.junit.Assert.assertEquals;

/**
 * The read screen's slot shows the banner its adapter is given (the mail list's banners: MailListBannersTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersAdapterTest {

    private Context context;
    private StubMailbox mailbox;
    private BannersContent content;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        mailbox.account.addMessage(0, null, "bob@example.org", "First", "one");
        mailbox.account.addMessage(0, null, "ann@example.org", "Second", "two");
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(CommonDataManager.from(context).getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    private void loadBanners(String providers) throws Exception {
        mailbox.server.getAds().setBanners("message_list",
                "{\"frequency\": 0, \"banners\": [{\"can_be_closed\": true, \"providers\": [" + providers + "]}]}");
        CommonDataManager.from(context).getAdsManager().refresh(new AdvertisingContentInfo(Advertising.Location.MESSAGE_LIST))
                .withSingleCommandCompleteListener(new AdsManager.AdsLoadListener() {
                    @Override
                    public void onSuccess(AdvertisingContent<?> result) {
                        content = (BannersContent) result;
                    }

                    @Override
                    public void onError() {
                    }
                }).load();
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content != null;
            }
        });
    }

    @Test
    public void readScreenSlotShowsOwnBanner() throws Exception {
        loadBanners("{\"type\": \"RB_SERVER\", \"title\": \"Cloud for your mail\", \"cta_title\": \"Open\"}");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final FrameLayout slot = new FrameLayout(activity);
        new ReadEmailAdAdapter(activity, content.getBanners().get(0), new ReadEmailAdAdapter.Callback() {
            @Override
            public BannerSource<BannersAdapter.BannerHolder> getBanners() {
                return null;
            }

            @Override
            public void showHolder(BannersAdapter.NativeAdHolder holder) {
                slot.addView(holder.itemView);
            }

            @Override
            public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.NativeAdHolder holder) {
            }

            @Override
            public void onLoaderReady(BannerLoader loader) {
            }

            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public void reload() {
            }
        }, Advertising.Location.MESSAGE).showBanner();

        TextView subject = (TextView) slot.findViewById(R.id.subject);
        assertEquals("Cloud for your mail", subject.getText().toString());
        assertEquals("Open", ((TextView) slot.findViewById(R.id.install)).getText().toString());
    }
}
