/*
 * Sends one transaction id as a POST form field to the cancel path, signed in through
 * MailAuthorization.MpopHandler. A success carries no data the app reads, so it yields OK with no
 * data, and only an error status of 400 gets its own outcome.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server to cancel a money transfer; a transfer the server does not know is a BAD_REQUEST.
 */
@UrlPath(path = {"api", "v1", "money", "transaction", "cancel"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class CancelTransactionRequest extends ServerCommandBase<CancelTransactionRequest.Params, Void> {

    public CancelTransactionRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // getResponseStatus takes the status out of the raw answer text; only the exact
                // string 400 maps to BAD_REQUEST, and any other failing status falls to the
                // default handling.
                if ("400".equals(getResponseStatus(response.getResponseString()))) {
                    return new CommandStatus.BAD_REQUEST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        // Nothing in a successful answer is needed, so the result is always null.
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "transaction_id")
        private final String mTransactionId;

        public Params(MailboxContext mailboxContext, String transactionId) {
            super(mailboxContext);
            mTransactionId = transactionId;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(mTransactionId, ((Params) o).mTransactionId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(mTransactionId);
        }
    }
}
