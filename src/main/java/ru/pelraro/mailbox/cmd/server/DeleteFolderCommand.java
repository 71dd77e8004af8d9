/*
 * Posts one folder id to the folders remove path. The custom delegate turns a 404 status into
 * ERROR_FOLDER_NOT_EXIST, so callers can tell a missing folder from other failures, and a success
 * carries no data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Deletes a folder of the account on the server; a folder the server does not have ends in ERROR_FOLDER_NOT_EXIST.
 */
@UrlPath(path = {"api", "v1", "folders", "remove"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class DeleteFolderCommand extends ServerCommandBase<DeleteFolderCommand.Params, Void> {

    public DeleteFolderCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // Only the exact status 404 is mapped; every other failing status goes to
                // super.onError.
                if ("404".equals(getResponseStatus(response.getResponseString()))) {
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        // Nothing from a successful answer is used, so the result is always null.
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final long mFolderId;

        public Params(MailboxContext mailboxContext, long folderId) {
            super(mailboxContext);
            mFolderId = folderId;
        }
    }
}
