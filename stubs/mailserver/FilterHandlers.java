// Part of the stand-in mail server (see StubMailServer): a message's category (api/v1/messages/category: a
// meta-thread category moves the message into the folder of that name, another one is kept as its transaction
// category; "add_filter" also files the sender's mail so), the accounts' filters (api/v1/filters, .../add, .../edit,
// .../remove; at most LIMIT filters, then "over_limit") and folder removal (api/v1/folders/remove). Unknown
// messages, filters and folders answer 404.
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FilterHandlers {

    static final int LIMIT = 20;

    /** A filter: mail from its addresses goes into its folder. */
    public static class Filter {
        public final String id;
        public List<String> from;
        public long folder;

        public Filter(String id, List<String> from, long folder) {
            this.id = id;
            this.from = from;
            this.folder = folder;
        }
    }

    private final Map<String, List<Filter>> filters = new ConcurrentHashMap<>();
    private int sequence;

    private FilterHandlers() {
    }

    /** The account's filters (a live list). */
    public List<Filter> filters(String email) {
        List<Filter> list = filters.get(email);
        if (list == null) {
            list = new ArrayList<>();
            filters.put(email, list);
        }
        return list;
    }

    static FilterHandlers install(final StubMailServer server) {
        final FilterHandlers handlers = new FilterHandlers();
        final MailStore store = server.getStore();
        server.handle("api/v1/messages/category", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                MailStore.Message message = account.message(request.param("id"));
                if (message == null) {
                    return MailHandlers.api(404, "message_not_exists");
                }
                String category = request.param("category");
                MailStore.Folder folder = handlers.folderNamed(account, category);
                if (Boolean.parseBoolean(request.param("drop")) || category == null) {
                    message.category = null;
                } else if (folder != null) {
                    message.folder = folder.id;
                } else {
                    message.category = category;
                }
                if (Boolean.parseBoolean(request.param("add_filter"))) {
                    List<String> from = new ArrayList<>();
                    from.add(message.from);
                    handlers.filters(account.email).add(new Filter(handlers.nextId(), from, message.folder));
                }
                account.version++;
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle("api/v1/filters", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                JSONArray body = new JSONArray();
                for (Filter filter : handlers.filters(account.email)) {
                    body.put(new JSONObject().put("id", filter.id).put("from", new JSONArray(filter.from)).put("folder", filter.folder));
                }
                return MailHandlers.api(200, body);
            }
        });
        server.handle("api/v1/filters/add", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                List<Filter> list = handlers.filters(account.email);
                if (list.size() >= LIMIT) {
                    return MailHandlers.api(400, "over_limit");
                }
                Filter filter = new Filter(handlers.nextId(), request.params("from"), request.longParam("folder", 0));
                list.add(filter);
                return MailHandlers.api(200, new JSONObject().put("id", filter.id));
            }
        });
        server.handle("api/v1/filters/edit", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                Filter filter = handlers.filter(account.email, request.param("id"));
                if (filter == null) {
                    return MailHandlers.api(404, "filter_not_exists");
                }
                filter.from = request.params("from");
                filter.folder = request.longParam("folder", 0);
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle("api/v1/filters/remove", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                for (String id : request.params("id")) {
                    if (handlers.filter(account.email, id) == null) {
                        return MailHandlers.api(404, "filter_not_exists");
                    }
                }
                for (Iterator<Filter> it = handlers.filters(account.email).iterator(); it.hasNext(); ) {
                    if (request.params("id").contains(it.next().id)) {
                        it.remove();
                    }
                }
                return MailHandlers.api(200, "ok");
            }
        });
        server.handle("api/v1/folders/remove", new MailHandlers.AccountHandler(store) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                if (!account.removeFolder(request.longParam("id", -1))) {
                    return MailHandlers.api(404, "folder_not_exists");
                }
                return MailHandlers.api(200, "ok");
            }
        });
        return handlers;
    }

    private MailStore.Folder folderNamed(MailStore.Account account, String name) {
        for (MailStore.Folder folder : account.folders()) {
            if (folder.name.equalsIgnoreCase(String.valueOf(name))) {
                return folder;
            }
        }
        return null;
    }

    private Filter filter(String email, String id) {
        for (Filter filter : filters(email)) {
            if (filter.id.equals(id)) {
                return filter;
            }
        }
        return null;
    }

    private synchronized String nextId() {
        return String.valueOf(++sequence);
    }
}
