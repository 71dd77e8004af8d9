/*
 * Posts a mail's id, its category fields and the add_filter flag to the category path. A 404
 * status becomes MESSAGE_NOT_EXIST, every other failure takes the default delegate path, and a
 * success carries no data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Tells the server a mail's new category (or that it has none); with add_filter the server also makes a filter
 * that gives the sender's mail this category. A mail the server no longer has ends in MESSAGE_NOT_EXIST.
 */
@UrlPath(path = {"api", "v1", "messages", "category"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class ChangeMessageCategoryRequest extends ServerCommandBase<ChangeMessageCategoryRequest.Params, Void> {

    public ChangeMessageCategoryRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // The delegate reads the status from the raw answer text, and the comparison is
                // with the exact string 404.
                if ("404".equals(getResponseStatus(response.getResponseString()))) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        /**
         * A primitive, so add_filter always has a value, unlike the two optional fields below.
         */
        @Param(method = HttpMethod.POST, name = "add_filter")
        private final boolean mAddFilter;
        @Param(method = HttpMethod.POST, name = "category", optional = true)
        private final String mCategoryName;
        /**
         * Boxed, so it can be null like the category name; both are marked optional, while the
         * mail id and add_filter are not.
         */
        @Param(method = HttpMethod.POST, name = "drop", optional = true)
        private final Boolean mDropCategory;
        @Param(method = HttpMethod.POST, name = "id")
        private final String mMailId;

        public Params(MailboxContext mailboxContext, boolean addFilter, String categoryName, Boolean dropCategory, String mailId) {
            super(mailboxContext);
            mAddFilter = addFilter;
            mCategoryName = categoryName;
            mDropCategory = dropCategory;
            mMailId = mailId;
        }
    }
}
