// Stand-in for the mail servers the app talks to over HTTP: a small server on loopback that keeps accounts,
// folders and messages in memory (MailStore) and answers each request from that state. Handlers are keyed by
// URL path; later parts add theirs with handle(path, handler).
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubMailServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** What the app sent: method, path (no leading slash), query and form parameters, headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        public long longParam(String name, long byDefault) {
            String value = param(name);
            return value == null || value.isEmpty() ? byDefault : Long.parseLong(value);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        void addAll(String encoded) throws UnsupportedEncodingException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> values = params.get(name);
                if (values == null) {
                    values = new ArrayList<>();
                    params.put(name, values);
                }
                values.add(value);
            }
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** An HTTP status and a JSON (or text) body, or bytes of another content type. */
    public static class Reply {
        public final int code;
        public final String body;
        final byte[] data;
        final String type;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
            this.data = body.getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
        }

        public Reply(int code, byte[] data, String type) {
            this.code = code;
            this.body = "";
            this.data = data;
            this.type = type;
        }
    }

    private final Map<String, Handler> mHandlers = new LinkedHashMap<>();
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
    private final MailStore mStore = new MailStore();
    private final ConfigHandlers mConfig;
    private final SignupHandlers mSignup;
    private final NewslettersHandlers mNewsletters;
    private final ServiceHandlers mServices;
    private final FilterHandlers mFilters;
    private final AdsHandlers mAds;
    private HttpServer mServer;

    public StubMailServer() {
        MailHandlers.install(this);
        EditHandlers.install(this);
        StatHandlers.install(this);
        mConfig = ConfigHandlers.install(this);
        mSignup = SignupHandlers.install(this);
        mNewsletters = NewslettersHandlers.install(this);
        SendHandlers.install(this);
        SmartReplyHandlers.install(this);
        mServices = ServiceHandlers.install(this);
        mFilters = FilterHandlers.install(this);
        mAds = AdsHandlers.install(this);
        MessageContentHandlers.install(this);
        AttachHandlers.install(this);
    }

    /** Starts on a free port of the loopback interface. */
    public StubMailServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** Base URL of the server, e.g. for the app's server setting. */
    public String getUrl() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public MailStore getStore() {
        return mStore;
    }

    /** The configuration files the server answers with. */
    public ConfigHandlers getConfig() {
        return mConfig;
    }

    /** The sign-ups the server has started. */
    public SignupHandlers getSignup() {
        return mSignup;
    }

    /** The newsletters choices the accounts have sent. */
    public NewslettersHandlers getNewsletters() {
        return mNewsletters;
    }

    /** The account services (avatar, transactions, pong urls, ...) the server answers. */
    public ServiceHandlers getServices() {
        return mServices;
    }

    /** The accounts' filters (and the category and folder requests). */
    public FilterHandlers getFilters() {
        return mFilters;
    }

    /** The app's own ad server: the banners it answers and the ad events it was sent. */
    public AdsHandlers getAds() {
        return mAds;
    }

    public void handle(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    /** Requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders());
            request.addAll(exchange.getRequestURI().getRawQuery());
            String type = request.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                request.addAll(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
            mRequests.add(request);
            Handler handler = mHandlers.get(path);
            if (handler == null) {
                reply = new Reply(404, "{\"status\":404,\"body\":\"unknown method\"}");
            } else {
                synchronized (mStore) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "{\"status\":500,\"body\":\"" + e + "\"}");
        }
        byte[] bytes = reply.data;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
