/*
 * Confirms signup at the same confirm endpoint as CheckCaptchaCmd, sending a reg_token JSON of
 * account id, captcha and code, plus the email and the account cookie. On success it parses the
 * email, a session URL taken from "body", and last_modified into a Result. On failure its delegate
 * checks the JSON status: 449 becomes a CAPTCHA status built from the body, and every other case
 * goes to the parent delegate. The Params constructor copies the id, email and cookie, so
 * reassigning them on AccountData afterwards does not change this request.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HostProvider;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(path = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logTag = "CodeCaptchaCmd", logLevel = Level.V)
public class CodeCaptchaCmd extends RegServerRequest<CodeCaptchaCmd.Params, CodeCaptchaCmd.Result> {

    private static final Log LOG = Log.getLog(CodeCaptchaCmd.class);

    // The JSON error status that this command reports as AuthCommandStatus.CAPTCHA instead of
    // using the inherited error mapping.
    private static final int CAPTCHA_ERROR_CODE = 449;

    private static final String JSON_KEY_BODY = "body";
    private static final String JSON_KEY_STATUS = "status";

    public CodeCaptchaCmd(Context context, AccountData accountData, String captcha, String code) {
        super(context, new Params(accountData, captcha, code));
    }

    public CodeCaptchaCmd(Context context, AccountData accountData, String captcha, String code, HostProvider provider) {
        super(context, new Params(accountData, captcha, code), provider);
    }

    @Override
    protected Delegate getCustomDelegate() {
        return new RegServerDelegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                try {
                    JSONObject json = new JSONObject(response.getResponseString());
                    String body = json.getString(JSON_KEY_BODY);
                    int status = json.getInt(JSON_KEY_STATUS);
                    // Only 449 is intercepted; a status such as 429 falls through to
                    // super.onError.
                    if (status == CAPTCHA_ERROR_CODE) {
                        return new AuthCommandStatus.CAPTCHA<>(checkValues(body));
                    }
                } catch (JSONException e) {
                    // A malformed error body is logged and then handled like any other error by
                    // super.onError.
                    LOG.e("Error parsing error response " + e);
                }
                return super.onError(response);
            }
        };
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getResponseString());
            String email = json.getString(Params.PARAM_KEY_EMAIL);
            // On success the "body" field carries the session URL; on error the same key carries
            // the error text.
            String createSessionUrl = json.getString(JSON_KEY_BODY);
            long lastModified = json.getLong("last_modified");
            return new Result(email, createSessionUrl, lastModified);
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    @Keep
    public static class Params {

        private static final String PARAM_KEY_REG_TOKEN = "reg_token";
        private static final String PARAM_KEY_EMAIL = "email";
        private static final String PARAM_KEY_COOKIE = "Cookie";
        private static final String JSON_KEY_ID = "id";
        private static final String JSON_KEY_CAPCHA = "capcha";
        private static final String JSON_KEY_VALUE = "value";

        private final AccountData mAccountData;
        private final String mId;
        private final String mCapcha;
        private final String mCode;

        @Param(name = PARAM_KEY_EMAIL, method = HttpMethod.POST)
        private final String mEmail;

        /**
         * Unlike CheckCaptchaCmd, the cookie is sent without the mrcu= prefix and is not marked
         * optional.
         */
        @Param(name = PARAM_KEY_COOKIE, method = HttpMethod.HEADER_SET)
        private final String mCookie;

        @Param(name = PARAM_KEY_REG_TOKEN, method = HttpMethod.POST, getter = "getRegToken", optional = true)
        private String mRegToken;

        public Params(AccountData accountData, String captcha, String code) {
            mAccountData = accountData;
            mId = mAccountData.getId();
            mCapcha = captcha;
            mCode = code;
            mEmail = mAccountData.getEmail();
            mCookie = mAccountData.getCookie();
        }

        /**
         * Builds {"id", "capcha", "value"} from the values captured at construction. It returns
         * null if JSON building throws.
         */
        public String getRegToken() {
            String json = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(JSON_KEY_ID, mId);
                jsonObject.put(JSON_KEY_CAPCHA, mCapcha);
                jsonObject.put(JSON_KEY_VALUE, mCode);
                json = jsonObject.toString();
            } catch (JSONException ignored) {
            }
            return json;
        }
    }

    // Immutable holder for the confirmed email, the session URL and the server's last_modified
    // timestamp.
    public static class Result {
        private final String mEmail;
        private final String mCreateSessionUrl;
        private final long mLastModified;

        public Result(String email, String createSessionUrl, long lastModified) {
            mEmail = email;
            mCreateSessionUrl = createSessionUrl;
            mLastModified = lastModified;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getCreateSessionUrl() {
            return mCreateSessionUrl;
        }

        public long getLastModified() {
            return mLastModified;
        }
    }
}
