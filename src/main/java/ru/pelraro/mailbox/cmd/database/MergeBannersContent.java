/*
 * Replaces the banner content stored for one app location inside a single callBatchTasks call.
 * Every stored content row for the location is deleted together with its banners and their
 * providers. Then a new content row, its banners and their providers are created from the JSON
 * body. The new content is refreshed and returned as a one-element list, and any exception in the
 * batch reaches the caller as an SQLException.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * Replaces the stored banners of a place of the app with those the ad server sent
 * ({"frequency": n, "banners": [{"can_be_closed": b, "providers": [{"type", "banner_type", "placement_id", "title",
 * "description", "cta_title", "url"}]}]}); answers the stored content.
 */
public class MergeBannersContent extends DatabaseCommand<MergeBannersContent.Params, BannersContent, Integer> {

    public MergeBannersContent(Context context, Advertising.Location location, JSONObject body) {
        super(context, BannersContent.class, new Params(location, body));
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(final Dao<BannersContent, Integer> dao) throws SQLException {
        // The child tables come from getDao; they are captured as finals so the batch callable can
        // use them.
        final Dao<AdvertisingBanner, Integer> banners = getDao(AdvertisingBanner.class);
        final Dao<AdsProvider, Integer> providers = getDao(AdsProvider.class);
        try {
            return dao.callBatchTasks(new Callable<AsyncDbHandler.CommonResponse<BannersContent, Integer>>() {
                @Override
                public AsyncDbHandler.CommonResponse<BannersContent, Integer> call() throws Exception {
                    // Children go before their parents: each banner's providers, then the banners,
                    // then the content row itself.
                    for (BannersContent old : dao.queryBuilder().where().eq("location", new SelectArg(getParams().location)).query()) {
                        for (AdvertisingBanner banner : old.getBanners()) {
                            providers.delete(providers.queryForEq("banner", banner));
                        }
                        banners.delete(old.getBanners());
                        dao.delete(old);
                    }
                    JSONObject body = getParams().body;
                    // A missing frequency reads as 0 through optInt, and the content must be
                    // created before banners can refer to it.
                    BannersContent content = new BannersContent(getParams().location, body.optInt("frequency"));
                    dao.create(content);
                    JSONArray list = body.optJSONArray("banners");
                    // A missing banners array yields null, and the null check in the loop
                    // condition leaves the new content with no banners.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        AdvertisingBanner banner = new AdvertisingBanner(content, item.optBoolean("can_be_closed"));
                        banners.create(banner);
                        // Unlike banners, providers is required: getJSONArray throws JSONException
                        // when it is absent, which ends the batch and reaches the caller as an
                        // SQLException.
                        JSONArray items = item.getJSONArray("providers");
                        for (int j = 0; j < items.length(); j++) {
                            providers.create(parseProvider(banner, items.getJSONObject(j)));
                        }
                    }
                    // Reloaded from the database so the returned content reflects the banners just
                    // created.
                    dao.refresh(content);
                    return new AsyncDbHandler.CommonResponse<>(Collections.singletonList(content), 1, null);
                }
            });
        } catch (SQLException e) {
            // An SQLException from the batch passes through unchanged; only other exceptions, such
            // as JSONException, are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * The type string must equal an AdsProvider.Type constant name, or valueOf throws
     * IllegalArgumentException. A missing banner_type becomes DEFAULT, and a missing placement_id,
     * title, description, cta_title or url stays null.
     */
    private static AdsProvider parseProvider(AdvertisingBanner banner, JSONObject json) throws JSONException {
        return new AdsProvider(banner, AdsProvider.Type.valueOf(json.getString("type")),
                AdsProvider.BannerType.valueOf(json.optString("banner_type", "DEFAULT")), json.optString("placement_id", null))
                .withContent(json.optString("title", null), json.optString("description", null),
                        json.optString("cta_title", null), json.optString("url", null));
    }

    static class Params {
        final Advertising.Location location;
        final JSONObject body;

        Params(Advertising.Location location, JSONObject body) {
            this.location = location;
            this.body = body;
        }
    }
}
