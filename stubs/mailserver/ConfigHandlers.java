// Part of the stand-in mail server (see StubMailServer): answers the configuration requests (the Omicron and RB
// configurations, the RB translations) with the configuration files it holds, as {"status": 200, "body": file},
// and serves the images that the translations' drawables name (api/v1/config/image?name=...).
package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigHandlers {

    static final String OMICRON = "api/v1/config/omicron";
    static final String RB = "api/v1/config/rb";
    static final String TRANSLATIONS = "api/v1/config/translations";
    static final String IMAGE = "api/v1/config/image";

    /** The PNG images served by name. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private volatile String omicron = "{\"config\": {}}";
    private volatile String rb = "{\"config\": {}}";
    private volatile String translations = "{\"config\": {}, \"translations\": {\"strings\": []}, \"key\": \"1\"}";

    private ConfigHandlers() {
    }

    static ConfigHandlers install(StubMailServer server) {
        final ConfigHandlers handlers = new ConfigHandlers();
        server.handle(OMICRON, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                return MailHandlers.api(200, new JSONObject(handlers.omicron));
            }
        });
        server.handle(RB, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                return MailHandlers.api(200, new JSONObject(handlers.rb));
            }
        });
        server.handle(TRANSLATIONS, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                return MailHandlers.api(200, new JSONObject(handlers.translations));
            }
        });
        server.handle(IMAGE, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                byte[] image = handlers.images.get(request.param("name"));
                return image == null ? new StubMailServer.Reply(404, "") : new StubMailServer.Reply(200, image, "image/png");
            }
        });
        return handlers;
    }

    public void setOmicron(String json) {
        omicron = json;
    }

    public void setRb(String json) {
        rb = json;
    }

    public void setTranslations(String json) {
        translations = json;
    }
}
