// Part of the stand-in mail server (see StubMailServer): answers api/v1/messages/smartreply ("id" of a message)
// with the message's suggested short replies; an unknown account answers 403, an unknown message 404.
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;

final class SmartReplyHandlers {

    static final String SMART_REPLY = "api/v1/messages/smartreply";

    private SmartReplyHandlers() {
    }

    static void install(final StubMailServer server) {
        server.handle(SMART_REPLY, new MailHandlers.AccountHandler(server.getStore()) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                MailStore.Message message = account.message(request.param("id"));
                if (message == null) {
                    return MailHandlers.api(404, "message_not_exists");
                }
                return MailHandlers.api(200, new JSONArray(message.smartReplies));
            }
        });
    }
}
