/*
 * Tests the ads parameters that the data manager loads from the stub ad server, and the
 * message-screen banner's binder for a GOOGLE_DFP provider. loadParameters and the banner load
 * both go through asynchronous callbacks that store their result in a one-element array, which is
 * then polled. The banner test builds a binder from the loaded banner's provider type, gives it
 * the loaded parameters and sets it up on a publisher ad view. It then waits for the stub server
 * to log a provider error event.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v4.util.Pair;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.SectionHolder;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;

/**
 * The message screen's DFP banner: its ads parameters come from the ad server and stay with the account, and the
 * Google stand-in's missing ad is counted as the provider's error on the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadEmailBannerBinderTest {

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

    /**
     * The one-element array lets the anonymous listener hand its result out; polling stops once it
     * is non-null, so a load that never completes keeps the test waiting.
     */
    private AdvertisingParameters loadParameters() throws Exception {
        final AdvertisingParameters[] result = new AdvertisingParameters[1];
        CommonDataManager.from(context).getAdsParameters(new DataManager.Callback<DataManager.GetAdsParametersListener>() {
            @Override
            public void handle(DataManager.Call<DataManager.GetAdsParametersListener> call) {
                call.call(new DataManager.GetAdsParametersListener() {
                    @Override
                    public void onCompleted(AdvertisingParameters adsParameters) {
                        result[0] = adsParameters;
                    }
                });
            }
        });
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * Renders the targeting pairs in list order as key=value; with no separator between entries,
     * so the assertions also check the order.
     */
    private static String describe(List<Pair<String, String>> targeting) {
        StringBuilder text = new StringBuilder();
        for (Pair<String, String> pair : targeting) {
            text.append(pair.first).append('=').append(pair.second).append(';');
        }
        return text.toString();
    }

    @Test
    public void adsParametersComeFromServerAndStayWithAccount() throws Exception {
        mailbox.server.getAds().setParameters(StubMailbox.LOGIN, "{\"age\": \"30\", \"gender\": \"f\"}");
        // The expected order, gender before age, is the reverse of the JSON.
        assertEquals("gender=f;age=30;", describe(loadParameters().getTargeting()));

        mailbox.server.getAds().setParameters(StubMailbox.LOGIN, "{\"region\": \"77\"}");
        // The second reply carries only region, yet gender and age from the first load are still
        // there, and region comes first: the parameters stay with the account.
        assertEquals("region=77;gender=f;age=30;", describe(loadParameters().getTargeting()));
    }

    @Test
    public void dfpBannerWithoutAdCountsProviderError() throws Exception {
        // Frequency 0 with one banner whose only provider is GOOGLE_DFP, the provider whose binder
        // is tested.
        mailbox.server.getAds().setBanners("message",
                "{\"frequency\": 0, \"banners\": [{\"providers\": [{\"type\": \"GOOGLE_DFP\", \"placement_id\": \"/6499/example/banner\"}]}]}");
        final BannersContent[] content = new BannersContent[1];
        // onError is left empty, so a failed load never fills content[0] and the wait below keeps
        // polling.
        CommonDataManager.from(context).getAdsManager().refresh(new AdvertisingContentInfo(Advertising.Location.MESSAGE))
                .withSingleCommandCompleteListener(new AdsManager.AdsLoadListener() {
                    @Override
                    public void onSuccess(AdvertisingContent<?> result) {
                        content[0] = (BannersContent) result;
                    }

                    @Override
                    public void onError() {
                    }
                }).load();
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content[0] != null;
            }
        });
        AdvertisingBanner banner = content[0].getBanners().get(0);

        // The binder comes from the banner's current provider type, so the DFP factory chosen by
        // the server's reply is the one under test.
        ReadEmailBannerBinder binder = banner.getCurrentProvider().getType().getBinderFactory()
                .createReadEmailBannerBinder(context, banner);
        // The parameters are set before setup, so they are in place when the ad view is
        // configured.
        binder.setParameters(loadParameters());
        binder.setup(ReadEmailBannerBinder.Builder.forAdView(new PublisherAdView(context))
                .setFooter(new SectionHolder<>(context, null)));

        // Passes once the stub ad server has recorded an external_provider_error action, with no
        // ad having been loaded into the view.
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mailbox.server.getAds().getEventActions().contains("external_provider_error");
            }
        });
    }
}
