// Part of the stand-in mail server (see StubMailServer): answers the edit requests that i5's MailHandlers do not:
// marking messages (cgi-bin/markmsg, "mark" = flag, unflag, unread or read) and unsubscribing from the newsletters
// of their senders (cgi-bin/unsubscribe, which the stand-in only acknowledges); one "id" per message.
package mailserver;

import org.json.JSONObject;

final class EditHandlers {

    static final String MARK = "cgi-bin/markmsg";
    static final String UNSUBSCRIBE = "cgi-bin/unsubscribe";

    private EditHandlers() {
    }

    static void install(final StubMailServer server) {
        final MailStore store = server.getStore();
        server.handle(MARK, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                MailStore.Account account = store.account(request.param("email"));
                if (account == null) {
                    return MailHandlers.legacy("AccessDenied", new JSONObject());
                }
                String mark = request.param("mark");
                for (String id : request.params("id")) {
                    MailStore.Message message = account.message(id);
                    if (message == null) {
                        continue;
                    }
                    if ("flag".equals(mark) || "unflag".equals(mark)) {
                        message.flagged = "flag".equals(mark);
                    } else if ("unread".equals(mark) || "read".equals(mark)) {
                        message.unread = "unread".equals(mark);
                    } else {
                        return MailHandlers.legacy("BadRequest", new JSONObject());
                    }
                }
                account.version++;
                return MailHandlers.legacy("OK", new JSONObject());
            }
        });
        server.handle(UNSUBSCRIBE, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                MailStore.Account account = store.account(request.param("email"));
                if (account == null) {
                    return MailHandlers.legacy("AccessDenied", new JSONObject());
                }
                for (String id : request.params("id")) {
                    if (account.message(id) == null) {
                        return MailHandlers.legacy("NoMessage", new JSONObject());
                    }
                }
                return MailHandlers.legacy("OK", new JSONObject());
            }
        });
    }
}
