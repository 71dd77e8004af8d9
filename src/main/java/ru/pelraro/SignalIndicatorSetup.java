package ru.pelraro;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.utils.Locator;

/**
 * Sets up the signal indicator in two phases. On the calling thread, the registry and the
 * SignalIndicatorManager are created and registered. In the background, the notifiers are attached
 * to the registry, the registry is enabled or disabled from configuration, and the manager's
 * enabled state is restored from preferences.
 */
public class SignalIndicatorSetup extends AsyncInitializer {

    @Override
    public void init(MailApplication app) {
        // Both registrations happen before super.init starts background work, because
        // setupListeners and restoreSignalIndicator look these objects up.
        registerNetworkMonitor(app);
        initSignalIndicator(app);
        super.init(app);
    }

    @Override
    public void initInBackground(MailApplication app) {
        setupListeners(app);
        restoreSignalIndicator(app);
    }

    private void registerNetworkMonitor(MailApplication app) {
        app.getLocator().register(SignalIndicatorRegistry.class, new SignalIndicatorRegistryImpl(app));
    }

    private void setupListeners(MailApplication application) {
        // The same SignalDataSource is handed to all four notifiers.
        SignalDataSource connectionNotifierListener = new SignalDataSource(application);
        ConnectionNotifier connectionNotifier = new ConnectionNotifier(application, connectionNotifierListener);
        final UnreadNotifier unreadNotifier = new UnreadNotifier(application, connectionNotifierListener);
        SyncNotifier syncNotifier = new SyncNotifier(application, connectionNotifierListener);
        PushNotifier pushNotifier = new PushNotifier(application, connectionNotifierListener);
        // The cast relies on registerNetworkMonitor having registered a
        // SignalIndicatorRegistryImpl.
        final SignalIndicatorRegistryImpl registry = (SignalIndicatorRegistryImpl) application.getLocator().locate(SignalIndicatorRegistry.class);
        registry.addConnectionNotifier(connectionNotifier);
        registry.addUnreadNotifier(unreadNotifier);
        registry.addSyncNotifier(syncNotifier);
        registry.addPushNotifier(pushNotifier);
        ConfigurationHolder configurationHolder = application.getLocator().locate(ConfigurationHolder.class);
        configurationHolder.getConfigurationCommand().observe(MainThreadExecutors.getMainThreadExecutor(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                applyConfiguration(configuration, registry);
            }
        });
        // The current configuration is applied at once, so the registry state is right before the
        // first update arrives.
        applyConfiguration(configurationHolder.getConfiguration(), registry);
    }

    private void applyConfiguration(Configuration configuration, SignalIndicatorRegistryImpl registry) {
        // Enabled if either condition holds: light mode off with a 30-second period enables it,
        // while light mode off with period 0 disables it.
        if (configuration.isLightModeEnabled() || configuration.getConnectionSamplingPeriodSeconds() > 0) {
            registry.enable();
        } else {
            registry.disable();
        }
    }

    private void initSignalIndicator(MailApplication app) {
        SignalIndicatorManager signalIndicatorManager = new SignalIndicatorManager(app);
        signalIndicatorManager.attachNotifier(SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE,
                SignalIndicatorFactory.create(app, SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE));
        Locator.from(app).register(SignalIndicatorManager.class, signalIndicatorManager);
    }

    private void restoreSignalIndicator(MailApplication app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        boolean isSignal = preferences.getBoolean("is_signal_indicator", false);
        // Enabled only when the platform check passes and the preference is_signal_indicator is
        // true; the preference defaults to false.
        Locator.from(app).locate(SignalIndicatorManager.class).setEnabled(SignalIndicatorManager.isSupported() && isSignal);
    }
}
