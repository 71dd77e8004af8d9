package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.StubMailbox;
import ru.pelraro.ads.MyTargetAdsLoader;
import ru.pelraro.ads.callback.MyTargetAdsListener;
import ru.pelraro.fragments.mailbox.BannerClickListenerFactory;
import ru.pelraro.fragments.view.quickactions.QuickActions;
import ru.pelraro.fragments.view.quickactions.actions.QuickActionStateListener;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Banners of the mail list: the app's own banners as the ad server gives them stand among the mail rows at the
 * wrapper's placement (target/banners.png shows them) and go on their close action; the Google and myTarget
 * stand-ins bring no ad. The read screen's slot shows the banner its adapter is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersAdapterTest {

    private Context context;
    private StubMailbox mailbox;
    private BannersAdapter banners;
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
        mailbox.server.stop();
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

    /**
     * The mail rows of the inbox with the banners after the first of them, laid out in a list of the activity.
     */
    private RecyclerView showList(WelcomeActivity activity) throws Exception {
        OrdinaryMessagesAdapter mails = new OrdinaryMessagesAdapter(activity, new MailboxLogic() {
            @Override
            public void notifyMailboxChanged() {
            }
        });
        List<MailMessage> messages = MailContentProvider.getDao(context, MailMessage.class).queryForAll();
        mails.setItems(messages);
        banners = new BannersAdapter(activity, activity);
        banners.setClickListenerFactory(new BannerClickListenerFactory() {
            @Override
            public View.OnClickListener getClickListener(final AdvertisingBanner banner) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        banners.onBannerClosedAlt(banner);
                    }
                };
            }
        });
        BannersAdapterWrapper wrapper = new BannersAdapterWrapper(mails, banners, null,
                new BannersAdapterWrapper.Builder(null).addPlacement(new BannerPlacement(1, 0)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(wrapper);
        activity.setContentView(list);
        banners.onContentChanged(content);
        relayout(list);
        return list;
    }

    private static void relayout(RecyclerView list) throws Exception {
        list.requestLayout();
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    @Test
    public void ownBannerStandsAtItsPlacementAndGoesOnClose() throws Exception {
        loadBanners("{\"type\": \"RB_SERVER\", \"title\": \"Cloud for your mail\", \"description\": \"1 TB free\","
                + " \"cta_title\": \"Open\", \"url\": \"https://cloud.example.org\"}");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        RecyclerView list = showList(activity);

        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(list.findViewHolderForAdapterPosition(0) instanceof BannersAdapter.BannerHolder);
        BannersAdapter.NativeAdHolder row = (BannersAdapter.NativeAdHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Cloud for your mail", row.subjectView.getText().toString());
        assertEquals("1 TB free", row.snippetView.getText().toString());
        assertEquals(View.VISIBLE, row.subjectView.getVisibility());
        assertFalse(list.findViewHolderForAdapterPosition(2) instanceof BannersAdapter.BannerHolder);
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/banners.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        QuickActions actions = banners.createQuickActions(0, new QuickActionStateListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });
        assertEquals(R.drawable.ic_list_banner_close_contrast, actions.getAction(actions.getCount() - 1).getIconRes());
        actions.getAction(actions.getCount() - 1).getClickListener().onClick(row.itemView);
        relayout(list);

        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(list.findViewHolderForAdapterPosition(1) instanceof BannersAdapter.BannerHolder);
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mailbox.server.getAds().getEventActions().contains("close");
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

    @Test
    public void googleAndMyTargetStandInsBringNoAd() throws Exception {
        loadBanners("{\"type\": \"GOOGLE_BIG\", \"placement_id\": \"/6499/example/native\"}");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        RecyclerView list = showList(activity);

        assertEquals(3, list.getAdapter().getItemCount());
        BannersAdapter.NativeAdHolder slot = (BannersAdapter.NativeAdHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("loading", slot.getState().getString("banner_state"));
        assertEquals(View.VISIBLE, slot.progressBar.getVisibility());
        assertFalse(list.findViewHolderForAdapterPosition(0) instanceof BannersAdapter.BannerHolder);
        assertFalse(list.findViewHolderForAdapterPosition(2) instanceof BannersAdapter.BannerHolder);

        final boolean[] told = new boolean[1];
        final List<?>[] items = new List<?>[]{null};
        MyTargetAdsLoader.from(context).load(new DataManager.Callback<MyTargetAdsListener>() {
            @Override
            public void handle(DataManager.Call<MyTargetAdsListener> call) {
                call.call(new MyTargetAdsListener() {
                    @Override
                    public void onAdsLoaded(List<AdapterMailItem> list) {
                        told[0] = true;
                        items[0] = list;
                    }
                });
            }
        });
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0];
            }
        });
        assertNull(items[0]);
        assertTrue(list.getAdapter().getItemCount() == 3);
    }
}

