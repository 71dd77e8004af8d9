/*
 * Builds the app's services at start. onCreate registers core objects in the Locator, then runs
 * each initializer from createInitializers in list order, and only then registers the
 * PerformanceMonitor. The core objects come before the initializers, so any initializer can locate
 * them. getResources wraps the framework resources once, under the instance lock.
 */
package ru.pelraro;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailbox.content.cache.MailResources;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.InitializedDataManager;
import ru.pelraro.utils.Locator;

/**
 * The application: on create it runs the initializers and providers of this package in order; what they make
 * is registered in its {@link Locator}.
 */
public class MailApplication extends Application {

    public interface Initializer {
        void init(MailApplication app);
    }

    private final Locator locator = new Locator();
    private MailResources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        locator.register(AttachStorage.class, new AttachStorage(this));
        locator.register(ArbiterFactory.class, new ArbiterFactory());
        locator.register(JobScheduler.class, new JobScheduler(this));
        // The same registry instance feeds SendMessageStatusHandler, so statuses given to the
        // handler reach the screens registered in this registry.
        ProgressListenerRegistry progressListeners = new ProgressListenerRegistry();
        locator.register(ProgressListenerRegistry.class, progressListeners);
        locator.register(SendMessageStatusHandler.class, new SendMessageStatusHandler(progressListeners));
        locator.register(ConfigurationListenerRegistry.class, new ConfigurationListenerRegistry());
        locator.register(ConfigurationReadyGate.class, new ConfigurationReadyGate(this));
        locator.register(AccountDataStore.class, new AccountDataStore(this));
        locator.register(InitializedDataManager.class, new InitializedDataManager());
        locator.register(CommonDataManager.class, new CommonDataManager(this));
        locator.register(ProfileCommandFactory.class, new ProfileCommandFactory(this));
        // Initializers run synchronously on this thread and in list order; a later initializer may
        // depend on what an earlier one registered.
        for (Initializer initializer : createInitializers()) {
            initializer.init(this);
        }
        // The performance traces read the configuration, which an initializer registers.
        locator.register(PerformanceMonitor.class, new PerformanceMonitor(this));
    }

    /**
     * Logging comes first, so that what follows can log; the uncaught-exception chain wraps the handler that
     * logging set up.
     */
    List<Initializer> createInitializers() {
        // Builds a new fixed-size list on each call; callers can replace entries but cannot add or
        // remove them.
        return Arrays.<Initializer>asList(
                new AsyncTaskCheck(),
                new LoggingSetup(),
                new UncaughtExceptionSetup(),
                new CookiePolicySetup(),
                new CrashReportingSetup(),
                new ShortcutBadgeSetup(),
                new DistributorsSetup(),
                new ApplicationContextProvider(),
                new StatusProvider(),
                new SharedDataProvider(),
                new ReporterProvider(),
                new SoundServiceProvider(),
                new AlphaTestAnalyticsProvider(),
                new AnalyticsInitializer(),
                new DistributorStoreProvider(),
                new ConfigurationProvider(),
                new EventFactoryProvider(),
                new AuthConfigSetup(),
                new SignalIndicatorSetup(),
                new SyncJobScheduler()
        );
    }

    public Locator getLocator() {
        return locator;
    }

    /**
     * Looks up the manager on every call instead of caching it.
     */
    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    /**
     * The packaged resources with the server's overrides in front of them.
     */
    @Override
    public synchronized MailResources getResources() {
        // Synchronized so that two threads never build two wrappers; the first call builds the
        // wrapper, and every later call returns that same instance.
        if (resources == null) {
            resources = new MailResources(this, super.getResources());
        }
        return resources;
    }
}
