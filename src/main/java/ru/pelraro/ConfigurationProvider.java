/*
 * Creates the ConfigurationHolder as a ConfigurationRepository fed by three command providers, and
 * wires it into the rest of the app. It observes updates on the main-thread executor, then
 * notifies registered configuration listeners, then applies the current configuration's resources.
 * On each update, ConfigurationUpdateListener refreshes the unread count, runs the configuration
 * and database commands, conditionally updates the IMAP providers, refreshes distributor
 * properties and reapplies resources.
 */
package ru.pelraro;

import android.text.TextUtils;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.commands.DefaultConfigCommandProvider;
import ru.pelraro.config.commands.HandlerConfigCommandProvider;
import ru.pelraro.config.commands.ListConfigCommandProvider;
import ru.pelraro.ctrl.UnreadCountUpdater;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.ApplyConfigurationCommand;
import ru.pelraro.mailbox.cmd.CheckDatabaseAndRefreshCommand;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.cmd.imap.UpdateImapProvidersCommand;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DistributorStore;
import ru.pelraro.mailbox.content.cache.MailResources;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

public class ConfigurationProvider extends ServiceProviderBase {
    @Override
    public void init(MailApplication app) {
        super.init(app);
    }


    @Override
    public Object create(MailApplication app) {
        return createConfiguration(app);
    }

    protected ConfigurationProvider() {
        super(ConfigurationHolder.class);
    }

    public ConfigurationHolder createConfiguration(MailApplication app) {
        ConfigurationHolder holder = new ConfigurationRepository(
                app,
                new DefaultConfigCommandProvider(app),
                new ListConfigCommandProvider(app),
                new HandlerConfigCommandProvider(app)
        );
        // Observation is attached before listeners are notified, so the holder already has this
        // update hook when listeners such as the analytics providers receive it.
        holder.getConfigurationCommand().observe(MainThreadExecutors.getMainThreadExecutor(), new ConfigurationUpdateListener(app));
        ConfigurationListenerRegistry registry = app.getLocator().locate(ConfigurationListenerRegistry.class);
        // Registry listeners get the holder here, inside creation, before it is returned to the
        // locator.
        registry.notifyListeners(app, holder);
        // Resources are applied from the configuration already held, so drawables and overriding
        // are set before any update arrives.
        applyResources(app, holder.getConfiguration());
        return holder;
    }

    /**
     * Drawables are invalidated before the new ones are added, so drawables from a previous
     * configuration do not remain; overriding is switched on or off to match the configuration.
     */
    static void applyResources(MailApplication app, Configuration configuration) {
        MailResources resources = app.getResources();
        resources.invalidateDrawables();
        resources.putDrawables(configuration.getDrawables());
        if (configuration.isResourcesOverridden()) {
            resources.enableOverriding();
        } else {
            resources.disableOverriding();
        }
    }

    private static class ConfigurationUpdateListener extends ConfigurationCallback {
        private final MailApplication application;

        public ConfigurationUpdateListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onConfigurationUpdated(Configuration configuration) {
            // Steps run in a fixed order, and resources are applied last, after the commands are
            // started on the arbiter factory.
            CommonDataManager dataManager = application.getDataManager();
            int unreadCount = dataManager.getAccountsUnreadCount();
            UnreadCountUpdater.update(application, unreadCount);
            ArbiterFactory arbiterFactory = ArbiterFactory.getInstance(application);
            new ApplyConfigurationCommand(application, configuration).execute(arbiterFactory);
            new CheckDatabaseAndRefreshCommand(application).execute(arbiterFactory);
            // IMAP providers are updated only when providers info is non-empty; null or "" skips
            // the command.
            if (!TextUtils.isEmpty(configuration.getProvidersInfo())) {
                new UpdateImapProvidersCommand(application, dataManager.getAccounts()).execute(arbiterFactory);
            }
            Locator.from(application).locate(DistributorStore.class).performGetProp();
            applyResources(application, configuration);
        }
    }
}
