/*
 * Loads one message's content by id for an account and builds a MailMessageContent with its
 * received attachments. A custom delegate turns an answer whose status says 404 into
 * MESSAGE_NOT_EXIST and leaves other errors to the default mapping. An OK answer is parsed in
 * onPostExecuteRequest, and a missing required key turns the command into ERROR.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server for a message's content (full header and bodies); OK with the content, MESSAGE_NOT_EXIST when
 * the server no longer has the message.
 */
@UrlPath(path = {"api", "v1", "messages", "message"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class MessageContentRequest extends ServerCommandBase<MessageContentRequest.Params, MailMessageContent> {

    public MessageContentRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // The status is read from the answer body, not the HTTP code, so only a JSON
                // "status" of 404 counts here.
                if ("404".equals(getResponseStatus(response.getResponseString()))) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected MailMessageContent onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            // from_full falls back to from when absent; cc and body_plain become null when absent;
            // the date comes in seconds and is scaled to milliseconds, e.g. 1700 gives 1700000.
            MailMessageContent content = new MailMessageContent(body.getString("id"), getParams().getLogin(), body.getString("subject"),
                    body.getString("from"), body.optString("from_full", body.getString("from")), body.getString("to"),
                    body.optString("cc", null), body.getLong("date") * 1000, body.getString("body_html"),
                    body.optString("body_plain", null));
            content.setReceivedAttaches(parseAttaches(body.optJSONArray("attaches")));
            return content;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    private static List<Attach> parseAttaches(JSONArray array) throws JSONException {
        List<Attach> attaches = new ArrayList<>();
        // A missing "attaches" array gives null, which the loop condition turns into an empty
        // list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject attach = array.getJSONObject(i);
            attaches.add(new Attach(attach.getString("name"), attach.getLong("size"), attach.getString("content_type"),
                    attach.getString("url")));
        }
        return attaches;
    }

    public static class Params extends MailboxParams {
        @Param(name = "id")
        private final String mMessageId;

        public Params(MailboxContext mailboxContext, String messageId) {
            super(mailboxContext);
            mMessageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only for the same class, login and message id.
            return super.equals(o) && mMessageId.equals(((Params) o).mMessageId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + mMessageId.hashCode();
        }
    }
}
