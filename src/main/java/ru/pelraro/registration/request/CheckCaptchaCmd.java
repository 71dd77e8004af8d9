/*
 * Sends a signup confirmation to api/v1/user/signup/confirm with the account email and a
 * reg_anketa JSON built from the account's captcha code and id. Fields in Params carry @Param
 * annotations that say whether each value goes out as a GET query value, a POST field or a Cookie
 * header, and which getter supplies it when one is named. The email is copied in the constructor.
 * The anketa and the cookie are read from AccountData only when their getters run.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.HostProvider;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(path = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logTag = "CheckCaptchaCmd", logLevel = Level.V)
public class CheckCaptchaCmd extends RegServerCookieRequest<CheckCaptchaCmd.Params> {

    private static final Log LOG = Log.getLog(CheckCaptchaCmd.class);

    public CheckCaptchaCmd(Context context, AccountData accountData) {
        super(context, new Params(accountData));
    }

    public CheckCaptchaCmd(Context context, AccountData accountData, HostProvider provider) {
        super(context, new Params(accountData), provider);
    }

    // @Keep stops these members from being stripped or renamed, so getters that are referenced by
    // string name, such as "getRegAnketa", can still be found.
    @Keep
    public static class Params {

        private static final String PARAM_KEY_REG_ANKETA = "reg_anketa";
        private static final String PARAM_KEY_EMAIL = "email";
        private static final String PARAM_KEY_CLIENT = "client";
        private static final String PARAM_KEY_COOKIE = "Cookie";
        private static final String PARAM_KEY_HTMLENCODED = "htmlencoded";
        @Param(name = PARAM_KEY_CLIENT, method = HttpMethod.GET)
        @Keep
        private static final String CLIENT = "mobile";
        /**
         * Kept so that getRegAnketa and getCookie read the account's current code, id and cookie
         * when they are called, not when the command is built.
         */
        private final AccountData mAccountData;
        @Param(name = PARAM_KEY_EMAIL, method = HttpMethod.POST)
        private String mEmail;
        private static final String JSON_KEY_CAPCHA = "capcha";
        private static final String JSON_KEY_ID = "id";

        @Param(name = PARAM_KEY_REG_ANKETA, method = HttpMethod.POST, getter = "getRegAnketa", optional = true)
        private String mRegAnketa;

        @Param(name = PARAM_KEY_HTMLENCODED, method = HttpMethod.GET)
        @Keep
        private static final boolean HTML_ENCODED = false;

        @Param(name = PARAM_KEY_COOKIE, method = HttpMethod.HEADER_SET, getter = "getCookie", optional = true)
        private String mCookie;

        public Params(AccountData accountData) {
            mAccountData = accountData;
            mEmail = mAccountData.getEmail();
        }

        /**
         * Builds {"capcha": code, "id": id} from the account. If JSON building throws, the
         * exception is swallowed and null is returned.
         */
        public String getRegAnketa() {
            String json = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(JSON_KEY_CAPCHA, mAccountData.getCode());
                jsonObject.put(JSON_KEY_ID, mAccountData.getId());
                json = jsonObject.toString();
            } catch (JSONException ignored) {
            }
            return json;
        }

        /**
         * A stored cookie value abc yields the header value "mrcu=abc". A null cookie would be
         * concatenated as "mrcu=null".
         */
        public String getCookie() {
            return "mrcu=" + mAccountData.getCookie();
        }
    }
}
