// Part of the stand-in mail server (see StubMailServer): the account services besides mail. It answers pong and
// tracking urls, keeps each account's avatar (refusing images that are too small, too large or not images), its
// money transfers (cancelling a known one; an unknown one is a bad request) and the transport it is read by.
package mailserver;

import org.json.JSONException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServiceHandlers {

    static final String PONG = "pong";
    static final String TRACK = "track";
    static final String AVATAR = "api/v1/user/avatar";
    static final String CANCEL_TRANSACTION = "api/v1/money/transaction/cancel";
    static final String TRANSPORT = "api/v1/user/transport";
    static final int AVATAR_MIN_SIDE = 16;
    static final int AVATAR_MAX_BYTES = 1 << 20;

    /** The avatar image each account uploaded last. */
    public final Map<String, byte[]> avatars = new LinkedHashMap<>();
    /** Money transfers by transaction id: "active" or "cancelled". */
    public final Map<String, String> transactions = new LinkedHashMap<>();
    /** The transport each account asked to be read by. */
    public final Map<String, String> transports = new LinkedHashMap<>();

    static ServiceHandlers install(StubMailServer server) {
        final ServiceHandlers services = new ServiceHandlers();
        final MailStore store = server.getStore();
        StubMailServer.Handler ok = new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                return new StubMailServer.Reply(200, "");
            }
        };
        server.handle(PONG, ok);
        server.handle(TRACK, ok);
        server.handle(AVATAR, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException, IOException {
                if (store.account(request.param("email")) == null) {
                    return MailHandlers.api(403, "access_denied");
                }
                String encoded = request.param("avatar");
                byte[] image = encoded == null ? new byte[0] : Base64.getDecoder().decode(encoded);
                BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
                if (decoded == null) {
                    return MailHandlers.api(400, "unknown_format");
                } else if (Math.min(decoded.getWidth(), decoded.getHeight()) < AVATAR_MIN_SIDE) {
                    return MailHandlers.api(400, "photo_too_small");
                } else if (image.length > AVATAR_MAX_BYTES) {
                    return MailHandlers.api(400, "image_size_limit_exceeded");
                }
                synchronized (services) {
                    services.avatars.put(request.param("email"), image);
                }
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle(CANCEL_TRANSACTION, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                if (store.account(request.param("email")) == null) {
                    return MailHandlers.api(403, "access_denied");
                }
                String id = request.param("transaction_id");
                synchronized (services) {
                    if (!services.transactions.containsKey(id)) {
                        return MailHandlers.api(400, "unknown_transaction");
                    }
                    services.transactions.put(id, "cancelled");
                }
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle(TRANSPORT, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                if (store.account(request.param("email")) == null) {
                    return MailHandlers.api(403, "access_denied");
                }
                synchronized (services) {
                    services.transports.put(request.param("email"), request.param("transport"));
                }
                return MailHandlers.api(200, "ok");
            }
        });
        return services;
    }
}
