/*
 * Flushes events held in an EventLoggerCache to an EventLogger on the COMPUTATION executor. Plain
 * events go through logEvent and radar events through logRadarEvent, each keyed by event name with
 * a parameter map, and the cache is cleared afterwards.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.EventLoggerCache;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SendLogsFromEventLoggerCacheCommand")
public class SendCachedLogsCommand extends Command {

    private static final Log log = Log.getLog(SendCachedLogsCommand.class);

    private final EventLogger eventLogger;

    private final EventLoggerCache eventCache;

    public SendCachedLogsCommand(EventLogger eventLogger, EventLoggerCache eventCache) {
        super(null);
        this.eventLogger = eventLogger;
        this.eventCache = eventCache;
    }

    @Nullable
    @Override
    protected Object onExecute(final CommandContext cmdContext) {
        return sendLogs(cmdContext);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext cmdContext) {
        return cmdContext.getSingleCommandExecutor("COMPUTATION");
    }

    @Nullable
    protected CommandStatus sendLogs(final CommandContext cmdContext) {
        Map<String, Map<String, String>> events = eventCache.getEvents();
        // Logs the whole event map at debug level before sending; an empty cache still logs and
        // clears.
        log.d("Log events : " + events.toString() + ". Log events size : " + events.size());
        for (Map.Entry<String, Map<String, String>> event : events.entrySet()) {
            eventLogger.logEvent(event.getKey(), event.getValue());
        }

        Map<String, Map<String, String>> radarEvents = eventCache.getRadarEvents();
        log.d("Log radar events : " + radarEvents.toString() + ". Log radar events size : " + radarEvents.size());
        for (Map.Entry<String, Map<String, String>> event : radarEvents.entrySet()) {
            eventLogger.logRadarEvent(event.getKey(), event.getValue());
        }

        // Clearing comes after both loops, so if a logger call throws, the cache keeps its events
        // and OK is not returned.
        eventCache.clear();

        return new CommandStatus.OK();
    }

}
