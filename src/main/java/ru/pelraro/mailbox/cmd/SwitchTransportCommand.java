/*
 * A server request that posts the profile's transport type as the "transport" parameter. The URL
 * path and MPOP authorization come from the class annotations. The response carries no result.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.Authorization;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailAuthorization;
import ru.pelraro.mailbox.cmd.server.MailboxParams;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.ServerCommandBase;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/**
 * Tells the server which transport the account is read by now.
 */
@UrlPath(path = {"api", "v1", "user", "transport"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class SwitchTransportCommand extends ServerCommandBase<SwitchTransportCommand.Params, Void> {

    public SwitchTransportCommand(Context context, MailboxProfile profile) {
        super(context, new Params(profile));
    }

    // The response is not read. Success or failure is left to the base command's handling.
    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        /**
         * The value is captured when the params are built, so a later change to the profile is not
         * sent by this instance.
         */
        @Param(method = HttpMethod.POST, name = "transport")
        private final MailboxProfile.TransportType mTransportType;

        Params(MailboxProfile profile) {
            // A mailbox context is built from the profile for the base mailbox parameters.
            super(new BaseMailboxContext(profile));
            mTransportType = profile.getTransportType();
        }
    }
}
