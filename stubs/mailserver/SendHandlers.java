// Part of the stand-in mail server (see StubMailServer): sending a message (kept in the sender's Sent folder and
// delivered to the Inbox of each recipient the server keeps), keeping a draft (in Drafts, in place of the draft it
// replaces), search suggestions and counting the mail of some senders.
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SendHandlers {

    static final String SEND = "api/v1/messages/send";
    static final String SUGGEST = "api/v1/search/suggest";
    static final String COUNT = "api/v1/messages/count";
    static final long INBOX = 0;
    static final long SENT = 500000;
    static final long DRAFTS = 500001;

    private static final Pattern EMAIL = Pattern.compile("[^\\s<>,;\"]+@[^\\s<>,;\"]+");

    private SendHandlers() {
    }

    static void install(final StubMailServer server) {
        final MailStore store = server.getStore();
        server.handle(SEND, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                String draft = request.param("draft");
                if ("1".equals(request.param("save"))) {
                    if (draft != null) {
                        account.remove(Collections.singletonList(draft));
                    }
                    MailStore.Message saved = compose(account, DRAFTS, request);
                    return MailHandlers.api(200, new JSONObject().put("id", saved.id).put("folder", DRAFTS));
                }
                List<String> recipients = emails(request.param("to") + " " + request.param("cc") + " " + request.param("bcc"));
                if (recipients.isEmpty()) {
                    return MailHandlers.api(400, "no_recipients");
                }
                MailStore.Message sent = compose(account, SENT, request);
                String redirect = request.param("redirect");
                if (redirect != null && account.message(redirect) != null) {
                    MailStore.Message original = account.message(redirect);
                    sent.from = original.from;
                    sent.subject = original.subject;
                    sent.snippet = original.snippet;
                    sent.attach = original.attach;
                }
                String reply = request.param("reply");
                if (reply != null && account.message(reply) != null) {
                    sent.thread = account.message(reply).threadId();
                }
                if (draft != null) {
                    account.remove(Collections.singletonList(draft));
                }
                for (String recipient : recipients) {
                    MailStore.Account to = store.account(recipient);
                    if (to != null) {
                        MailStore.Message delivered = to.addMessage(INBOX, null, sent.from, sent.subject, sent.snippet);
                        delivered.to = sent.to;
                        delivered.attach = sent.attach;
                    }
                }
                return MailHandlers.api(200, new JSONObject().put("id", sent.id).put("folder", SENT));
            }
        });
        server.handle(SUGGEST, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                String query = String.valueOf(request.param("q")).toLowerCase(Locale.ROOT);
                Set<String> suggestions = new LinkedHashSet<>();
                for (MailStore.Message message : account.messagesIn(-1)) {
                    for (String address : emails(message.from + " " + message.to)) {
                        if (address.toLowerCase(Locale.ROOT).contains(query) && suggestions.size() < 10) {
                            suggestions.add(address);
                        }
                    }
                }
                return MailHandlers.api(200, new JSONArray(suggestions));
            }
        });
        server.handle(COUNT, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                long folder = request.longParam("folder", -1);
                boolean subfolders = "1".equals(request.param("subfolders"));
                List<String> senders = request.params("sender");
                int count = 0;
                for (MailStore.Message message : account.messagesIn(-1)) {
                    MailStore.Folder in = account.folder(message.folder);
                    boolean inFolder = folder < 0 || message.folder == folder
                            || (subfolders && in != null && in.parent == folder);
                    if (inFolder && !Collections.disjoint(emails(message.from), senders)) {
                        count++;
                    }
                }
                return MailHandlers.api(200, count);
            }
        });
    }

    private static MailStore.Message compose(MailStore.Account account, long folder, StubMailServer.Request request) {
        MailStore.Message message = account.addMessage(folder, null, value(request.param("from"), account.email),
                value(request.param("subject"), ""), value(request.param("body"), ""));
        message.to = value(request.param("to"), "");
        message.unread = false;
        message.attach = !request.params("attach").isEmpty();
        return message;
    }

    private static String value(String value, String byDefault) {
        return value == null ? byDefault : value;
    }

    static List<String> emails(String text) {
        List<String> emails = new ArrayList<>();
        Matcher matcher = EMAIL.matcher(String.valueOf(text));
        while (matcher.find()) {
            emails.add(matcher.group().toLowerCase(Locale.ROOT));
        }
        return emails;
    }
}
