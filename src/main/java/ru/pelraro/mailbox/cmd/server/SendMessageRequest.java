package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.sendmessage.SendMailEditableParameters;

/**
 * Sends a written message, or keeps it as a draft, as its parameters say. An OK answer's data is the folder
 * the message landed in; a message with no recipient is refused by the server (BAD_REQUEST).
 */
@UrlPath(path = {"api", "v1", "messages", "send"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class SendMessageRequest extends ServerCommandBase<SendMailEditableParameters, Long> {

    public SendMessageRequest(Context context, SendMailEditableParameters params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // The 400 is read from the status in the answer's body, not from the HTTP code.
                // Any other error keeps the base handling.
                if ("400".equals(getResponseStatus(response.getResponseString()))) {
                    return new CommandStatus.BAD_REQUEST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Long onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // The body's "folder" is the id of the folder the message ended up in. A missing field
            // fails the command as a post-execute error.
            return new JSONObject(response.getResponseString()).getJSONObject("body").getLong("folder");
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }
}
