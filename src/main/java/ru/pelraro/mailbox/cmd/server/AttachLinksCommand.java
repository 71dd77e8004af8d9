/*
 * Asks the server, under MPOP authorization, for the files a message carries as links, named by a
 * group id, and returns them as AttachLink objects. The response's "body" array is read in order,
 * one link per element. Any missing or wrongly typed field fails the whole parse as a
 * PostExecuteException; the entry is not skipped. Params add the group id to the base params'
 * equality so that requests can be compared.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server for the files that a message sends as links (by the message's link group); OK with the links.
 */
@UrlPath(path = {"api", "v1", "messages", "attaches", "links"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class AttachLinksCommand extends ServerCommandBase<AttachLinksCommand.Params, List<AttachLink>> {

    public AttachLinksCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected List<AttachLink> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // getJSONArray throws when "body" is missing or not an array; an empty array gives an
            // empty list.
            JSONArray body = new JSONObject(response.getResponseString()).getJSONArray("body");
            List<AttachLink> links = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                JSONObject link = body.getJSONObject(i);
                // All five fields are required; the size must read as a long.
                links.add(new AttachLink(link.getString("file_id"), link.getString("name"), link.getLong("size"),
                        link.getString("content_type"), link.getString("url")));
            }
            return links;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends MailboxParams {
        @Param(name = "group_id")
        private final String mGroupId;

        public Params(MailboxContext mailboxContext, String groupId) {
            super(mailboxContext);
            mGroupId = groupId;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when the base params are equal and the group ids match, null matching
            // null.
            return super.equals(o) && Objects.equals(mGroupId, ((Params) o).mGroupId);
        }

        @Override
        public int hashCode() {
            // Combines the same two parts as equals, so equal params hash alike.
            return Objects.hash(super.hashCode(), mGroupId);
        }
    }
}
