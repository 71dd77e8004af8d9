/*
 * Sends one HTTP request per execution and maps the answer to a CommandStatus. sendRequest builds
 * the URL from the host provider, the class's UrlPath segments, the host's platform params and the
 * params object's GET fields, has the host sign it together with the POST fields, then sets
 * headers and posts a form body when there are POST fields. processResponse hands the Response to
 * a BaseResponseProcessor with the command's Delegate, whose onOk calls the subclass's
 * onPostExecuteRequest. Network failures become ERROR; the command runs on the executor named
 * "IPC".
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Log;

/**
 * A command that sends one HTTP request (HttpURLConnection) and turns the answer into a {@link CommandStatus}.
 * The URL is the host's, the class's {@link UrlPath} and the params object's {@link Param} fields, read by
 * reflection; the answer goes through a {@link ResponseProcessor} and the command's {@link Delegate}, and an OK
 * answer's data comes from {@link #onPostExecuteRequest}.
 */
public abstract class NetworkCommand<P, R> extends Command<P, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(NetworkCommand.class);

    private final Context mContext;
    private final HostProvider mHostProvider;

    protected NetworkCommand(Context context, P params, HostProvider hostProvider) {
        super(params);
        mContext = context;
        // Without an explicit host provider the default one for the context is used.
        mHostProvider = hostProvider != null ? hostProvider : new DefaultHostProvider(context);
    }

    public Context getContext() {
        return mContext;
    }

    protected HostProvider getHostProvider() {
        return mHostProvider;
    }

    /**
     * Called through Delegate.onOk for an answer judged OK; throwing PostExecuteException turns
     * the result into ERROR.
     */
    protected abstract R onPostExecuteRequest(Response response) throws PostExecuteException;

    /**
     * Subclasses override this to change how answers map to statuses; a new Delegate is made each
     * time an answer is processed.
     */
    protected Delegate getCustomDelegate() {
        return new Delegate();
    }

    /**
     * Lets subclasses add to the connection before it is sent (e.g. credentials).
     */
    protected void onPrepareConnection(HttpURLConnection connection) {
    }

    protected CommandStatus<?> processResponse(Response response) {
        return new BaseResponseProcessor(response, getCustomDelegate()).process();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // Only IOException is caught; a failure while reading params by reflection
        // (IllegalStateException) propagates out of the command.
        try {
            return processResponse(sendRequest());
        } catch (IOException e) {
            LOG.w("Request " + getClass().getSimpleName() + " failed", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("IPC");
    }

    private Response sendRequest() throws IOException {
        HostProvider host = getHostProvider();
        Uri.Builder builder = host.getUrlBuilder();
        UrlPath urlPath = getClass().getAnnotation(UrlPath.class);
        if (urlPath != null) {
            for (String segment : urlPath.path()) {
                builder.appendPath(segment);
            }
        }
        // sign runs after this and after the GET params below, so it gets the builder with every
        // query parameter already on it, plus the POST pairs.
        host.getPlatformSpecificParams(builder);
        for (NameValuePair pair : collectParams(HttpMethod.GET)) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        List<NameValuePair> post = collectParams(HttpMethod.POST);
        // POST pairs are collected once and reused for both signing and the body, so both see the
        // same values.
        host.sign(builder, new HostProvider.SignParams(post));
        String url = builder.build().toString();
        LOG.d("Request " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", host.getUserAgent());
            // HEADER_SET params are set after User-Agent, and onPrepareConnection runs after both,
            // so a subclass can replace either.
            for (NameValuePair pair : collectParams(HttpMethod.HEADER_SET)) {
                connection.setRequestProperty(pair.getName(), pair.getValue());
            }
            onPrepareConnection(connection);
            // With no POST fields the connection keeps HttpURLConnection's default GET method.
            if (!post.isEmpty()) {
                byte[] body = encode(post).getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // Fixed-length streaming sends the exact byte count of the UTF-8 body as
                // Content-Length without buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up carry their body in the error stream, which can be null; a
            // missing body becomes "" so the delegate still gets a Response.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, in == null ? "" : read(in));
        } finally {
            // disconnect runs even when writing or reading fails, and only after the body has been
            // read into a string.
            connection.disconnect();
        }
    }

    /**
     * The params object's {@link Param} fields (its classes' and superclasses') that go by the given method.
     */
    private List<NameValuePair> collectParams(HttpMethod method) {
        List<NameValuePair> result = new ArrayList<>();
        Object params = getParams();
        // A null params object starts at Object and so yields no pairs; otherwise fields of the
        // class and each superclass up to Object are scanned, so e.g. MessageContentRequest.Params
        // also sends MailboxParams' "email".
        for (Class<?> type = params == null ? Object.class : params.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param == null || param.method() != method) {
                    continue;
                }
                Object value = valueOf(params, field, param);
                // A null optional value is left out; a null required value is sent as an empty
                // string.
                if (value == null && param.optional()) {
                    continue;
                }
                // An empty annotation name falls back to the Java field name.
                String name = param.name().isEmpty() ? field.getName() : param.name();
                result.addAll(param.type().parse(name, value == null ? "" : value));
            }
        }
        return result;
    }

    private static Object valueOf(Object params, Field field, Param param) {
        try {
            if (param.getter().isEmpty()) {
                field.setAccessible(true);
                return field.get(params);
            }
            // When a getter is named, the value comes from that no-argument method, searched from
            // the params' runtime class upward, so a getter declared in a superclass is found.
            Method getter = findGetter(params.getClass(), param.getter());
            getter.setAccessible(true);
            return getter.invoke(params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read param " + param.name(), e);
        }
    }

    private static Method findGetter(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == 0) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Names and values are form-encoded as UTF-8 and joined with '&', e.g. (a, "x y") and
            // (b, "1") give "a=x+y&b=1".
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports end of stream or returns 0, then decodes the whole body as
            // UTF-8 at once so multi-byte characters split across buffers stay intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /**
     * An answer: its HTTP status code and body.
     */
    public static class Response {
        private final int mStatusCode;
        private final String mResponseString;

        public Response(int statusCode, String responseString) {
            mStatusCode = statusCode;
            mResponseString = responseString;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public String getResponseString() {
            return mResponseString;
        }
    }

    /**
     * Thrown by {@link #onPostExecuteRequest} when an OK answer can't be read; the command ends in ERROR.
     */
    public static class PostExecuteException extends Exception {
        public PostExecuteException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Reads an answer's status and turns the answer into the command's status. Answers are JSON objects
     * {"status": code, "body": ...}; 200 is OK.
     */
    public class Delegate {

        /**
         * The status the answer states, or "" when it states none (then the HTTP status code decides).
         */
        public String getResponseStatus(String responseString) {
            try {
                // getString also reads a numeric status as text, e.g. 200 gives "200"; a body that
                // is not a JSON object or lacks "status" gives "".
                return new JSONObject(responseString).getString("status");
            } catch (JSONException e) {
                return "";
            }
        }

        protected boolean isOk(Response response, String status) {
            // The body's status wins over the HTTP code: {"status": 500} with HTTP 200 is not OK,
            // while a non-JSON body with HTTP 200 is.
            return "200".equals(status) || (status.isEmpty() && response.getStatusCode() == HttpURLConnection.HTTP_OK);
        }

        protected CommandStatus<?> onOk(Response response) {
            try {
                // The parsed data is wrapped in OK; a parse failure is logged and returned as
                // ERROR carrying the exception.
                return new CommandStatus.OK<>(onPostExecuteRequest(response));
            } catch (PostExecuteException e) {
                LOG.w("Can't read the answer of " + NetworkCommand.this.getClass().getSimpleName(), e);
                return new CommandStatus.ERROR<>(e);
            }
        }

        protected CommandStatus<?> onError(Response response) {
            // The default error mapping ignores the answer and returns a plain ERROR; subclasses
            // such as MessageContentRequest override it.
            return new CommandStatus.ERROR<>();
        }
    }
}
