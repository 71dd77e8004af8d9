/*
 * Base for requests that act on a set of messages of one account. Subclasses supply their own
 * params type, which extends the nested Params, and getAccount reads the account from those
 * params.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A request about some messages of an account: their ids go in the form as "id", one each.
 */
public abstract class BaseMoveMessageRequest<P extends BaseMoveMessageRequest.Params, R> extends ServerCommandBase<P, R> {

    protected BaseMoveMessageRequest(Context context, P params) {
        super(context, params);
    }

    public String getAccount() {
        return getParams().getLogin();
    }

    public static class Params extends MailboxParams {

        @Param(method = HttpMethod.POST, name = "id", type = Param.Type.COLLECTION)
        private final String[] mUids;

        public Params(MailboxContext context, String... uids) {
            super(context);
            // The varargs array is stored as given, not copied, so a caller that passes an array
            // and later changes it also changes the request's ids.
            mUids = uids;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Arrays.equals(mUids, ((Params) o).mUids);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Arrays.hashCode(mUids);
        }
    }
}
