// Part of the stand-in mail server (see StubMailServer): answers api/v1/messages/message ("id" of a message) with the
// message's full header, body and attached files as the server keeps them; an unknown account answers 403, an unknown message 404.
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageContentHandlers {

    static final String MESSAGE = "api/v1/messages/message";

    private MessageContentHandlers() {
    }

    private static JSONArray attaches(MailStore.Message message) throws JSONException {
        JSONArray attaches = new JSONArray();
        for (AttachHandlers.Link attach : message.attaches) {
            attaches.put(new JSONObject().put("name", attach.name).put("size", attach.size)
                    .put("content_type", attach.contentType).put("url", attach.url));
        }
        return attaches;
    }

    static void install(final StubMailServer server) {
        server.handle(MESSAGE, new MailHandlers.AccountHandler(server.getStore()) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                MailStore.Message message = account.message(request.param("id"));
                if (message == null) {
                    return MailHandlers.api(404, "message_not_exists");
                }
                String body = message.body != null ? message.body : message.snippet;
                return MailHandlers.api(200, new JSONObject()
                        .put("id", message.id)
                        .put("subject", message.subject)
                        .put("from", message.from)
                        .put("to", message.to)
                        .put("date", message.date)
                        .put("body_html", body)
                        .put("body_plain", body.replaceAll("<[^>]*>", ""))
                        .put("attaches", attaches(message)));
            }
        });
    }
}
