/*
 * Requests the suggested replies for one message id and returns them in the server's order. The
 * body must be a JSON array of strings: an empty array gives an empty list, and a body that is not
 * an array throws PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server for the short replies it suggests for a message; OK with the list of replies.
 */
@UrlPath(path = {"api", "v1", "messages", "smartreply"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class SmartReplyCommand extends ServerCommandBase<SmartReplyCommand.Params, List<String>> {

    public SmartReplyCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected List<String> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONArray body = new JSONObject(response.getResponseString()).getJSONArray("body");
            List<String> replies = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                replies.add(body.getString(i));
            }
            return replies;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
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
            // Two requests match only for the same account context and the same message id;
            // Objects.equals and Objects.hash both accept a null id.
            return super.equals(o) && Objects.equals(mMessageId, ((Params) o).mMessageId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), mMessageId);
        }
    }
}
