// Part of the stand-in mail server (see StubMailServer): the app's own ad server (RB). It answers the banners of a
// place of the app (api/v1/ads/banners?location=message_list: {"frequency", "banners": [{"can_be_closed",
// "providers": [{"type", "banner_type", "placement_id", "title", "description", "cta_title", "url"}]}]}, no banners
// for a place it was given none), the ads parameters of an account (api/v1/ads/params?email=: {"age", "gender", ...},
// none unless given; an unknown account answers 403) and keeps the ad events the app sends (api/v1/ads/stat, "events"
// a JSON array).
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdsHandlers {

    static final String BANNERS = "api/v1/ads/banners";
    static final String STAT = "api/v1/ads/stat";
    static final String PARAMS = "api/v1/ads/params";

    private final Map<String, String> banners = new ConcurrentHashMap<>();
    private final Map<String, String> parameters = new ConcurrentHashMap<>();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    private AdsHandlers() {
    }

    static AdsHandlers install(final StubMailServer server) {
        final AdsHandlers handlers = new AdsHandlers();
        server.handle(BANNERS, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                String content = handlers.banners.get(String.valueOf(request.param("location")));
                return MailHandlers.api(200, new JSONObject(content == null ? "{\"frequency\": 0, \"banners\": []}" : content));
            }
        });
        server.handle(STAT, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                JSONArray list = new JSONArray(request.param("events"));
                for (int i = 0; i < list.length(); i++) {
                    handlers.events.add(list.getJSONObject(i));
                }
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle(PARAMS, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                String login = request.param("email");
                if (server.getStore().account(login) == null) {
                    return MailHandlers.api(403, "access_denied");
                }
                String content = handlers.parameters.get(login);
                return MailHandlers.api(200, new JSONObject(content == null ? "{}" : content));
            }
        });
        return handlers;
    }

    /** The ads parameters the server answers for the account, as JSON. */
    public void setParameters(String login, String json) {
        parameters.put(login, json);
    }

    /** The banners the server answers for the place (its location name in lower case), as JSON. */
    public void setBanners(String location, String json) {
        banners.put(location, json);
    }

    /** The actions of the ad events the app has sent, in order. */
    public List<String> getEventActions() {
        List<String> actions = new ArrayList<>();
        synchronized (events) {
            for (JSONObject event : events) {
                actions.add(event.optString("action"));
            }
        }
        return actions;
    }
}
