/*
 * Sends a folder id, a list of sender addresses and an optional subfolders flag to the count path,
 * and reads the server's integer body as the result.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server how many messages of a folder (and its subfolders, if asked) come from some senders; OK with
 * the count.
 */
@UrlPath(path = {"api", "v1", "messages", "count"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class CountAllRequestCmd extends ServerCommandBase<CountAllRequestCmd.Params, Integer> {

    public CountAllRequestCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Integer onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // getInt needs a body that is a number or converts to one. A missing or non-numeric
            // body throws JSONException, which is wrapped in PostExecuteException so the command
            // fails instead of returning a wrong count.
            return new JSONObject(response.getResponseString()).getInt("body");
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends MailboxParams {
        @Param(name = "folder")
        private final long mFolderId;
        @Param(name = "sender", type = Param.Type.COLLECTION)
        private final List<String> mSenders;
        /**
         * The field's value comes from getSubfolders, not from the boolean itself.
         */
        @Param(name = "subfolders", getter = "getSubfolders", optional = true)
        private final boolean mIncludeSubfolders;

        public Params(MailboxContext mailboxContext, long folderId, List<String> senders, boolean includeSubfolders) {
            super(mailboxContext);
            mFolderId = folderId;
            mSenders = senders;
            mIncludeSubfolders = includeSubfolders;
        }

        String getSubfolders() {
            // Gives the text 1 for true and null for false.
            return mIncludeSubfolders ? "1" : null;
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            return mFolderId == params.mFolderId && mIncludeSubfolders == params.mIncludeSubfolders
                    && Objects.equals(mSenders, params.mSenders);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal Params hash alike; the senders list is
            // hashed by its contents.
            return Objects.hash(super.hashCode(), mFolderId, mSenders, mIncludeSubfolders);
        }
    }
}
