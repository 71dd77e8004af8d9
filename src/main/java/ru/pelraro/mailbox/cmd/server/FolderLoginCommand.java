/*
 * Posts a folder id and its password to the folders login path. Only a 404 status gets its own
 * outcome, through the custom delegate, and a successful answer carries no data the app reads.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Gives the server the password of a protected folder; a wrong password ends in ERROR, a folder the server does
 * not have in ERROR_FOLDER_NOT_EXIST.
 */
@UrlPath(path = {"api", "v1", "folders", "login"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class FolderLoginCommand extends ServerCommandBase<FolderLoginCommand.Params, Void> {

    public FolderLoginCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // Checked before falling back, so a missing folder is never reported as the plain
                // ERROR that a wrong password gives.
                if ("404".equals(getResponseStatus(response.getResponseString()))) {
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST<>();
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
        @Param(method = HttpMethod.POST, name = "id")
        private final long mFolderId;
        /**
         * Sent as a POST form field rather than in the URL query, so it is not part of the
         * request's address.
         */
        @Param(method = HttpMethod.POST, name = "password")
        private final String mPassword;

        public Params(MailboxContext mailboxContext, long folderId, String password) {
            super(mailboxContext);
            mFolderId = folderId;
            mPassword = password;
        }
    }
}
