// Part of the stand-in mail server (see StubMailServer): answers the configuration requests (the Omicron and RB
// configurations, the RB translations) with the configuration files it holds, as {"status": 200, "body": file}.
package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigHandlers {

    static final String OMICRON = "api/v1/config/omicron";
    static final String RB = "api/v1/config/rb";
    static final String TRANSLATIONS = "api/v1/config/translations";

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
