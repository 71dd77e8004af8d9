// Part of the stand-in mail server (see StubMailServer): answers the mail requests (smart load of a folder,
// a thread's messages, search, move, a protected folder's password) from the MailStore. The api/v1 answers are {"status": code, "body": ...};
// the legacy cgi-bin answers are ["AjaxResponse", status, data].
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MailHandlers {

    static final String SMART = "api/v1/messages/status/smart";
    static final String THREAD = "api/v1/threads/status/smart";
    static final String SEARCH = "api/v1/messages/search";
    static final String MOVE = "cgi-bin/movemsg";
    static final String FOLDER_LOGIN = "api/v1/folders/login";

    private MailHandlers() {
    }

    static void install(final StubMailServer server) {
        final MailStore store = server.getStore();
        server.handle(SMART, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                long folder = request.longParam("folder", 0);
                if (account.folder(folder) == null) {
                    return api(404, "folder_not_exists");
                }
                if (request.longParam("last_modified", 0) == account.version) {
                    return api(304, "not_modified");
                }
                int offset = (int) request.longParam("offset", 0);
                int limit = (int) request.longParam("limit", 60);
                JSONObject body = new JSONObject()
                        .put("last_modified", account.version)
                        .put("threads_enabled", account.threads)
                        .put("folders", folders(account))
                        .put("meta_threads", account.threads && folder == 0 ? metaThreads(account) : new JSONArray());
                JSONArray messages = new JSONArray();
                JSONArray threads = new JSONArray();
                if (account.threads && !MailStore.META_THREAD_FOLDERS.contains(folder)) {
                    for (String thread : page(account.threadsIn(folder), offset, limit)) {
                        threads.put(thread(account, thread, folder));
                    }
                } else {
                    for (MailStore.Message message : page(account.messagesIn(folder), offset, limit)) {
                        messages.put(message(message));
                    }
                }
                return api(200, body.put("messages", messages).put("threads", threads));
            }
        });
        server.handle(THREAD, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                String thread = request.param("thread");
                List<MailStore.Message> all = account.threadMessages(thread, -1);
                if (all.isEmpty()) {
                    return api(404, "thread_not_exists");
                }
                JSONArray messages = new JSONArray();
                for (MailStore.Message message : page(all, (int) request.longParam("offset", 0), (int) request.longParam("limit", 60))) {
                    messages.put(message(message));
                }
                return api(200, new JSONObject()
                        .put("last_modified", account.version)
                        .put("thread", thread(account, thread, -1))
                        .put("messages", messages));
            }
        });
        server.handle(SEARCH, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                List<MailStore.Message> found = new ArrayList<>();
                for (MailStore.Message message : account.messagesIn(request.longParam("q_folder", -1))) {
                    if (contains(message.from + " " + message.to + " " + message.subject + " " + message.snippet, request.param("q_query"))
                            && contains(message.from, request.param("q_from"))
                            && contains(message.to, request.param("q_to"))
                            && contains(message.subject, request.param("q_subj"))
                            && (request.param("q_flag") == null || message.flagged)
                            && (request.param("q_unread") == null || message.unread)
                            && (request.param("q_attach") == null || message.attach)) {
                        found.add(message);
                    }
                }
                int limit = (int) request.longParam("limit", 100);
                int offset = (int) (request.longParam("page", 1) - 1) * limit;
                JSONArray messages = new JSONArray();
                for (MailStore.Message message : page(found, offset, limit)) {
                    messages.put(message(message));
                }
                return api(200, new JSONObject().put("total", found.size()).put("messages", messages));
            }
        });
        server.handle(MOVE, new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) throws JSONException {
                MailStore.Account account = store.account(request.param("email"));
                if (account == null) {
                    return legacy("AccessDenied", new JSONObject());
                }
                long folder = request.longParam("folder", -1);
                List<String> ids = request.params("id");
                if ("1".equals(request.param("remove"))) {
                    account.remove(ids);
                } else if (account.folder(folder) == null) {
                    return legacy("NoFolder", new JSONObject().put("Folder", folder));
                } else {
                    account.move(ids, folder);
                }
                return legacy("OK", new JSONObject().put("Folder", folder));
            }
        });
        server.handle(FOLDER_LOGIN, new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                MailStore.Folder folder = account.folder(request.longParam("id", -1));
                if (folder == null) {
                    return api(404, "folder_not_exists");
                }
                boolean accepted = folder.password == null || folder.password.equals(request.param("password"));
                return accepted ? api(200, "ok") : api(400, "invalid_password");
            }
        });
    }

    /**
     * A handler of an account's request: an address the store does not know is refused (403 access_denied).
     */
    abstract static class AccountHandler implements StubMailServer.Handler {
        private final MailStore store;

        AccountHandler(MailStore store) {
            this.store = store;
        }

        @Override
        public final StubMailServer.Reply handle(StubMailServer.Request request) throws Exception {
            MailStore.Account account = store.account(request.param("email"));
            if (account == null) {
                return api(403, "access_denied");
            }
            return handle(request, account);
        }

        abstract StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws Exception;
    }

    static StubMailServer.Reply api(int status, Object body) throws JSONException {
        return new StubMailServer.Reply(200, new JSONObject().put("status", status).put("body", body).toString());
    }

    static StubMailServer.Reply legacy(String status, JSONObject data) {
        return new StubMailServer.Reply(200, new JSONArray().put("AjaxResponse").put(status).put(data).toString());
    }

    private static boolean contains(String where, String words) {
        if (words == null) {
            return true;
        }
        String text = String.valueOf(where).toLowerCase(Locale.ROOT);
        for (String word : words.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), items.size());
        return items.subList(from, Math.min(items.size(), from + Math.max(limit, 0)));
    }

    private static JSONArray folders(MailStore.Account account) throws JSONException {
        JSONArray folders = new JSONArray();
        for (MailStore.Folder folder : account.folders()) {
            folders.put(new JSONObject()
                    .put("id", folder.id)
                    .put("name", folder.name)
                    .put("messages_total", account.messagesIn(folder.id).size())
                    .put("messages_unread", account.unreadIn(folder.id))
                    .put("protected", folder.password != null));
        }
        return folders;
    }

    static JSONObject message(MailStore.Message message) throws JSONException {
        return new JSONObject()
                .put("id", message.id)
                .put("folder", message.folder)
                .put("thread", message.threadId())
                .put("from", message.from)
                .put("to", message.to)
                .put("subject", message.subject)
                .put("snippet", message.snippet)
                .put("date", message.date)
                .put("unread", message.unread)
                .put("flagged", message.flagged)
                .put("attach", message.attach)
                .put("category", message.category);
    }

    /** The inbox's meta threads: one for each category folder (MailStore.META_THREAD_FOLDERS) that holds mail. */
    private static JSONArray metaThreads(MailStore.Account account) throws JSONException {
        JSONArray metaThreads = new JSONArray();
        for (MailStore.Folder folder : account.folders()) {
            List<MailStore.Message> messages = account.messagesIn(folder.id);
            if (MailStore.META_THREAD_FOLDERS.contains(folder.id) && !messages.isEmpty()) {
                metaThreads.put(new JSONObject()
                        .put("folder", folder.id)
                        .put("category", folder.name)
                        .put("messages_total", messages.size())
                        .put("messages_unread", account.unreadIn(folder.id))
                        .put("last_message_id", messages.get(0).id));
            }
        }
        return metaThreads;
    }

    /** A thread with one representation for each folder that holds its messages (only the given one if >= 0). */
    private static JSONObject thread(MailStore.Account account, String thread, long folder) throws JSONException {
        JSONArray representations = new JSONArray();
        List<Long> folders = new ArrayList<>();
        for (MailStore.Message message : account.threadMessages(thread, folder)) {
            if (!folders.contains(message.folder)) {
                folders.add(message.folder);
            }
        }
        for (long id : folders) {
            List<MailStore.Message> messages = account.threadMessages(thread, id);
            MailStore.Message last = messages.get(0);
            int unread = 0;
            for (MailStore.Message message : messages) {
                unread += message.unread ? 1 : 0;
            }
            representations.put(message(last)
                    .put("folder", id)
                    .put("last_message_id", last.id)
                    .put("messages_total", messages.size())
                    .put("messages_unread", unread)
                    .put("unread", unread > 0));
        }
        return new JSONObject().put("id", thread).put("messages_total", account.threadMessages(thread, -1).size())
                .put("representations", representations);
    }
}
