// Part of the stand-in mail server (see StubMailServer): answers the sign-up confirm requests from the sign-ups it
// keeps. A form (reg_anketa) or a code (reg_token) with the right captcha is accepted; a code creates the account
// and answers with the address and the session URL. A wrong captcha answers 449 (captcha again) with the refused
// fields; an unknown sign-up or a wrong code answers 400.
package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignupHandlers {

    static final String CONFIRM = "api/v1/user/signup/confirm";

    private final Map<String, String[]> signups = new ConcurrentHashMap<>();

    private SignupHandlers() {
    }

    static SignupHandlers install(final StubMailServer server) {
        final SignupHandlers handlers = new SignupHandlers();
        server.handle(CONFIRM, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                String token = request.param("reg_token");
                JSONObject form = new JSONObject(token != null ? token : String.valueOf(request.param("reg_anketa")));
                String[] signup = handlers.signups.get(form.optString("id"));
                if (signup == null || !signup[0].equals(request.param("email"))) {
                    return MailHandlers.api(400, "unknown_signup");
                }
                if (!signup[1].equals(form.optString("capcha"))) {
                    return MailHandlers.api(449, new JSONObject().put("capcha", "wrong"));
                }
                if (token == null) {
                    return MailHandlers.api(200, "captcha_accepted");
                }
                if (!signup[2].equals(form.optString("value"))) {
                    return MailHandlers.api(400, "wrong_code");
                }
                server.getStore().addAccount(signup[0]);
                return new StubMailServer.Reply(200, new JSONObject().put("status", 200).put("email", signup[0])
                        .put("body", server.getUrl() + "/api/v1/user/session?id=" + form.getString("id"))
                        .put("last_modified", System.currentTimeMillis() / 1000).toString());
            }
        });
        return handlers;
    }

    /** A sign-up the server has started: its address, the captcha shown and the code sent. */
    public void addSignup(String id, String email, String captcha, String code) {
        signups.put(id, new String[]{email, captcha, code});
    }
}
