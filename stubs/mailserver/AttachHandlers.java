// Part of the stand-in mail server (see StubMailServer): answers api/v1/messages/attaches/links ("group_id") with
// the files of the account's link group, and api/v1/cloud/save ("url" each) by keeping the links in the account's
// cloud; an unknown account answers 403, an unknown group 404.
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class AttachHandlers {

    static final String LINKS = "api/v1/messages/attaches/links";
    static final String CLOUD_SAVE = "api/v1/cloud/save";

    /** A file that a message sends as a link. */
    public static class Link {
        public final String fileId;
        public final String name;
        public final long size;
        public final String contentType;
        public final String url;

        public Link(String fileId, String name, long size, String contentType, String url) {
            this.fileId = fileId;
            this.name = name;
            this.size = size;
            this.contentType = contentType;
            this.url = url;
        }
    }

    private AttachHandlers() {
    }

    static void install(final StubMailServer server) {
        server.handle(LINKS, new MailHandlers.AccountHandler(server.getStore()) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                List<Link> links = account.linkGroups.get(request.param("group_id"));
                if (links == null) {
                    return MailHandlers.api(404, "group_not_exists");
                }
                JSONArray body = new JSONArray();
                for (Link link : links) {
                    body.put(new JSONObject().put("file_id", link.fileId).put("name", link.name).put("size", link.size)
                            .put("content_type", link.contentType).put("url", link.url));
                }
                return MailHandlers.api(200, body);
            }
        });
        server.handle(CLOUD_SAVE, new MailHandlers.AccountHandler(server.getStore()) {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request, MailStore.Account account) throws JSONException {
                account.cloud.addAll(request.params("url"));
                return MailHandlers.api(200, new JSONObject());
            }
        });
    }
}
