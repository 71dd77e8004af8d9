// Part of the stand-in mail server (see StubMailServer): keeps each account's newsletters choice
// (api/v1/user/newsletters, "agree" true or false); an unknown account answers 403.
package mailserver;

import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NewslettersHandlers {

    static final String NEWSLETTERS = "api/v1/user/newsletters";

    private final Map<String, Boolean> choices = new ConcurrentHashMap<>();

    private NewslettersHandlers() {
    }

    static NewslettersHandlers install(final StubMailServer server) {
        final NewslettersHandlers handlers = new NewslettersHandlers();
        server.handle(NEWSLETTERS, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                String email = request.param("email");
                if (email == null || server.getStore().account(email) == null) {
                    return MailHandlers.api(403, "access_denied");
                }
                handlers.choices.put(email, Boolean.valueOf(request.param("agree")));
                return MailHandlers.api(200, "ok");
            }
        });
        return handlers;
    }

    /** The account's choice, or null when it has sent none. */
    public Boolean getChoice(String email) {
        return choices.get(email);
    }
}
