/*
 * Sends a request that moves the messages named by uids into a target folder, or removes them when
 * that folder is -1, with the annotated Params fields giving the GET and POST values. When the
 * reply carries a session-error status, the response processor reads a folder id from the JSON
 * reply, falling back to the target. It then calls the delegate's processFolder hook, which passes
 * -1 as that folder's content version and runs ProcessMovedMessages on the target folder. All
 * other statuses go to the base processor.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandResult;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(path = {"cgi-bin", "movemsg"})
@Authorization(type = "LEGACY_MPOP", handler = MailAuthorization.MpopHandler.class)
@LogConfig(logLevel = Level.I, logTag = "MoveMessage")
public class MoveMessage extends BaseMoveMessageRequest {

    private static final Log LOG = Log.getLog(MoveMessage.class);

    // Adds a processFolder hook so the response processor can start local follow-up work for a
    // chosen folder.
    private abstract class MoveMessageDelegate extends ServerCommandBase<MoveMessage.Params, CommandResult>.Delegate {
        MoveMessageDelegate() {
            super();
        }

        abstract CommandStatus<?> processFolder(long folderId);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        // createStep builds a new delegate on each call; the response processor calls it again
        // rather than reusing this one.
        return createStep();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return createResult(response);
    }

    protected MoveMessageDelegate createStep() {
        return new MoveMessageDelegate() {
            @Override
            CommandStatus<?> processFolder(long folderId) {
                // folderId may come from the server reply, so it can differ from the move target
                // used below.
                MailMessagesContentProvider.updateFolderContentVersion(
                        MoveMessage.this.getContext().getApplicationContext(),
                        getAccount(), folderId, -1);
                // Runs ProcessMovedMessages on the target folder and returns its status as this
                // command's status.
                return new ProcessMovedMessages(MoveMessage.this.getContext(),
                        ((Params) MoveMessage.this.getParams()).mFolderIdTo).execute();

            }
        };
    }

    public static class Params extends BaseMoveMessageRequest.Params {

        /**
         * confirm and remove are constants that their getters return only when the target is -1;
         * an ordinary move yields null for both.
         */
        @Param(method = HttpMethod.POST, name = "confirm", optional = true, getter = "getConfirm")
        private static final String confirm = "on";

        @Param(method = HttpMethod.POST, name = "remove", optional = true, getter = "getRemove")
        private static final String remove = "1";

        @Param(method = HttpMethod.GET, name = "ajaxmode")
        private static final String AJAX_MODE = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "noredir")
        private static final String NO_REDIR = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "folder")
        final long mFolderIdTo;

        public Params(MailboxContext context, long folderIdTo, String... uids) {
            super(context, uids);
            mFolderIdTo = folderIdTo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return mFolderIdTo == params.mFolderIdTo;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by xoring its high and low halves; for -1 the result
            // is 0.
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            return result;
        }

        // a target folder of -1 removes the messages instead of moving them
        public String getRemove() {
            return mFolderIdTo == -1L ? remove : null;
        }

        public String getConfirm() {
            return mFolderIdTo == -1L ? confirm : null;
        }

        public long getFolderIdTo() {
            return mFolderIdTo;
        }

        @Override
        public String toString() {
            return "mFolderIdTo = " + mFolderIdTo;
        }
    }

    public MoveMessage(Context context, Params params) {
        super(context, params);
    }

    protected CommandResult createResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response is not read; each call returns a new, empty CommandResult.
        return new CommandResult();
    }

    @Override
    protected ResponseProcessor getResponseProcessor(final NetworkCommand.Response response, final Authorization.Delegate delegate,
            final NetworkCommand.Delegate serverCommandDelegate) {
        return new BaseResponseProcessor(response, serverCommandDelegate) {
            @Override
            public CommandStatus<?> process() {
                if (isSessionError(getDelegate().getResponseStatus(getResponse().getResponseString()))) {
                    long folderId;
                    try {
                        String jsonString = getResponse().getResponseString();
                        JSONArray jsonArray = new JSONArray(jsonString);
                        // Expects a JSON array whose third element holds a numeric Folder field; a
                        // body that is not an array, is shorter or lacks the key throws
                        // JSONException, and then the target folder is used.
                        JSONObject dataObject = jsonArray.getJSONObject(2);
                        folderId = dataObject.getLong("Folder");
                    } catch (JSONException e) {
                        folderId = ((Params) MoveMessage.this.getParams()).mFolderIdTo;
                    }
                    return createStep().processFolder(folderId);
                } else {
                    return super.process();
                }
            }

            private boolean isSessionError(String status) {
                // These are substring matches, so a status only has to contain a marker; Redirect
                // counts only when the body also mentions folderlogin.
                return status.contains("InvalidPassword") ||
                        (status.contains("AccessDenied") ||
                                (status.contains("Redirect") && getResponse().getResponseString().contains("folderlogin")));
            }
        };
    }
}
