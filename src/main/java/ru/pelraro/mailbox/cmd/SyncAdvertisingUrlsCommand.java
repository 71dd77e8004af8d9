/*
 * Tracks each stored advertising URL. The constructor queues a select of all tracking URLs, and
 * when that select returns a response, one TrackAdvertisingUrlCommand is queued per URL. The group
 * sets no result of its own.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.SelectAllTrackingUrlsCommand;
import ru.pelraro.mailbox.content.AdvertisingUrl;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncAdvertisingCmd", logLevel = Level.D)
public class SyncAdvertisingUrlsCommand extends CommandGroup {

    private static final Log LOG = Log.getLog(SyncAdvertisingUrlsCommand.class);

    private final Context context;

    public SyncAdvertisingUrlsCommand(Context context) {
        this.context = context;
        // createSelectCommand is overridable, but only a SelectAllTrackingUrlsCommand result
        // triggers the tracking steps.
        addCommand(createSelectCommand(context));
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialized and must not depend on them.
     */
    protected Command createSelectCommand(Context context) {
        return new SelectAllTrackingUrlsCommand(context, null);
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectAllTrackingUrlsCommand && result != null) {
            final AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
            // A null list is treated as empty, so nothing is queued and the log shows an empty
            // array.
            List<AdvertisingUrl> list = commonResponse.getList() == null ? Collections.<AdvertisingUrl>emptyList() : commonResponse.getList();
            LOG.d("data :" + Arrays.toString(list.toArray()));
            for (AdvertisingUrl data : list) {
                addCommand(new TrackAdvertisingUrlCommand(context, data));
            }
        }
        return result;
    }
}
