/*
 * Requests one advertising tracking URL. The request's status becomes the group's result. Only on
 * an OK status is a removal of that stored URL queued, so a failed URL stays stored.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.RemoveTrackingUrlCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.PongHttpRequest;
import ru.pelraro.mailbox.content.AdvertisingUrl;

/**
 * Requests one advertising tracking url and, once it was answered, forgets it; the request's status is the
 * result.
 */
public class TrackAdvertisingUrlCommand extends CommandGroup {

    private final Context mContext;
    private final AdvertisingUrl mUrl;

    public TrackAdvertisingUrlCommand(Context context, AdvertisingUrl url) {
        mContext = context;
        mUrl = url;
        // The stored URL string is parsed into a Uri for the request.
        addCommand(new PongHttpRequest(context, Uri.parse(url.getUrl())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof PongHttpRequest) {
            // The status is set before any removal is queued, so the removal's own outcome does
            // not replace it.
            setResult(result);
            if (CommandStatusUtils.statusOK(result)) {
                addCommand(new RemoveTrackingUrlCommand(mContext, mUrl));
            }
        }
        return result;
    }
}
