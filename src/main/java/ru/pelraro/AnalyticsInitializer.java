/*
 * Sets up application analytics in two stages. At startup an EventLoggerCache is returned as the
 * EventLogger. After configuration loading, the real CompositeEventLogger is built and takes its
 * place. createAnalytics adds a ConfigReadyListener: onReady initialises at once if the
 * ConfigurationReadyGate is already ready, or else defers to DeferredAnalyticsInit until the gate
 * opens. onFailed initialises without waiting. initAnalytics fills the composite logger, replays
 * cached events into it through SendCachedLogsCommand, and registers it in place of the cache.
 * Each listener removes itself after it fires.
 */
package ru.pelraro;

import android.content.Context;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.mailapp.AppFlags;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.SendCachedLogsCommand;
import ru.pelraro.util.AppsFlyerEventLogger;
import ru.pelraro.util.CompositeEventLogger;
import ru.pelraro.util.CountersEventLogger;
import ru.pelraro.util.EventLoggerCache;
import ru.pelraro.util.FirebaseEventLogger;
import ru.pelraro.util.FlurryEventLogger;
import ru.pelraro.util.Reporter;
import ru.pelraro.util.SocialEventLogger;
import ru.pelraro.util.StatsEventLogger;
import ru.pelraro.util.TrackerEventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.radar.RadarLogger;

@LogConfig(logTag = "SetUpApplicationEventAnalytics", logLevel = Level.D)
class AnalyticsInitializer extends ServiceProviderBase {
    private static final Log log = Log.getLog(AnalyticsInitializer.class);

    @Override
    public Object create(MailApplication app) {
        return createAnalytics(app);
    }

    protected AnalyticsInitializer() {
        super(EventLogger.class);
    }

    public EventLogger createAnalytics(MailApplication app) {
        // The cache collects events that are logged before initAnalytics has built the real
        // logger.
        EventLoggerCache eventLoggerCache = new EventLoggerCache();
        app.getLocator().locate(ConfigurationListenerRegistry.class).addListener(new ConfigReadyListener(app));
        return eventLoggerCache;
    }

    protected void initAnalytics(MailApplication app) {
        // The composite logger is built around the Reporter found in the locator, so a Reporter
        // must be registered before this point.
        CompositeEventLogger eventLogger = new CompositeEventLogger(app.getLocator().locate(Reporter.class));
        eventLogger.addLogger(new FlurryEventLogger());
        FlurryAgent.init(app.getApplicationContext(), "YOUR_FLURRY_API_KEY");
        log.i("Initialize FlurryAgent");
        // When the boolean preference use_usa_location_secret_key is true (its default is false),
        // a fixed location is passed to FlurryAgent.
        if (PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAgent.setLocation(40.0F, 74.0F);
        }
        addRadarLogger(eventLogger, app);
        addAnalyticsLoggers(eventLogger, app);
        final ArbiterFactory arbiterFactory = ArbiterFactory.getInstance(app);
        // At this point the locator still returns the cache, so the cast holds. If the register
        // call on the next line ran first, locate would return the composite and the cast would
        // throw ClassCastException.
        new SendCachedLogsCommand(eventLogger, (EventLoggerCache) app.getLocator().locate(EventLogger.class)).execute(arbiterFactory);
        app.getLocator().register(EventLogger.class, eventLogger);
        // The bootstrap is started only after the composite logger is registered.
        AnalyticsBootstrap.get(app).start();
    }

    protected void addRadarLogger(CompositeEventLogger eventLogger, Context context) {
        ConfigurationHolder configurationHolder = ConfigurationHolder.from(context);
        // The radar flag is read once from the current configuration at init time, so later
        // configuration updates do not add or remove this logger.
        if (configurationHolder.getConfiguration().isRadarStatsEnabled()) {
            RadarLogger radarEventLogger = new RadarLogger(context);
            log.d("Radar analytic logger");
            eventLogger.addLogger(radarEventLogger);
        }
    }

    protected void addAnalyticsLoggers(CompositeEventLogger eventLogger, MailApplication app) {
        // When analytics is disabled, the composite holds only the Flurry logger and possibly the
        // radar logger.
        if (AppFlags.analyticsEnabled) {
            log.d("Add analytics loggers");
            eventLogger.addLogger(new TrackerEventLogger(app));
            eventLogger.addLogger(new SocialEventLogger(app));
            eventLogger.addLogger(new AppsFlyerEventLogger(app));
            eventLogger.addLogger(new CountersEventLogger(app));
            eventLogger.addLogger(new StatsEventLogger(app));
            eventLogger.addLogger(new FirebaseEventLogger(FirebaseAnalytics.getInstance(app)));
        }
    }

    /**
     * Single-use callback: whichever outcome arrives first, it starts or schedules initAnalytics
     * once and then unregisters itself.
     */
    private class ConfigReadyListener implements ConfigurationListenerRegistry.Callback {
        private final MailApplication application;

        private ConfigReadyListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onReady() {
            ConfigurationReadyGate readyGate = application.getLocator().locate(ConfigurationReadyGate.class);
            if (readyGate.isReady()) {
                log.d("Can init third party libraries on success load actual configuration");
                initAnalytics(application);
            } else {
                readyGate.addListener(new DeferredAnalyticsInit(application));
            }
            // The listener is removed in both branches, so a later notification cannot run
            // initialisation a second time.
            removeListener();
        }

        @Override
        public void onFailed() {
            // When configuration loading fails, analytics is still initialised, without consulting
            // the ready gate.
            initAnalytics(application);
            removeListener();
        }

        private void removeListener() {
            application.getLocator().locate(ConfigurationListenerRegistry.class).removeListener(this);
        }
    }

    /**
     * Waits for the ConfigurationReadyGate to open, runs initAnalytics once, and then unregisters
     * itself from the gate.
     */
    private class DeferredAnalyticsInit implements ConfigurationReadyGate.Listener {
        private final MailApplication application;

        private DeferredAnalyticsInit(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onOpened() {
            initAnalytics(application);
            application.getLocator().locate(ConfigurationReadyGate.class).removeListener(this);
        }
    }
}
