/*
 * Posts a list of attachment URLs for an account and ignores the answer's content, returning null
 * data on OK. Its params copy the list and send it as a collection param named "url".
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server to copy attachments (by their download links) into the account's cloud storage.
 */
@UrlPath(path = {"api", "v1", "cloud", "save"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class SaveToCloudCommand extends ServerCommandBase<SaveToCloudCommand.Params, Void> {

    public SaveToCloudCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "url", type = Param.Type.COLLECTION)
        private final ArrayList<String> mUrls;

        public Params(MailboxContext mailboxContext, List<String> urls) {
            super(mailboxContext);
            // The list is copied, so later changes to the caller's list change neither the request
            // nor the params' equality; a null list throws NullPointerException here.
            mUrls = new ArrayList<>(urls);
        }

        @Override
        public boolean equals(Object o) {
            // Lists compare element by element in order, so the same URLs in another order make
            // unequal params.
            return super.equals(o) && Objects.equals(mUrls, ((Params) o).mUrls);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), mUrls);
        }
    }
}
