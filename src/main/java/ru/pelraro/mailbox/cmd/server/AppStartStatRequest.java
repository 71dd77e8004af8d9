package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Tells the server's statistics that the app has started.
 */
@UrlPath(path = {"api", "v1", "stat", "appstart"})
public class AppStartStatRequest extends ServerCommandBase<Object, Void> {

    public AppStartStatRequest(Context context, Object params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        // The answer is not read; the command succeeds with no data.
        return null;
    }
}
