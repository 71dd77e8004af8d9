/*
 * Holds the app's current configuration and a future for its latest update. At construction it
 * blocks to read the bundled etalon configuration and then the locally stored one, falling back to
 * the etalon and then to a default. If the app was updated, or the issue time plus the out-of-date
 * period has passed, it starts a server load. A successful server result replaces the current
 * configuration and is written through the local source, and when that write returns true its
 * issue time becomes the stored last request time. The etalon set is merged into every local and
 * server configuration, so it is loaded first.
 */
package ru.pelraro.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.config.commands.ConfigCommandProvider;
import ru.pelraro.config.commands.ConfigListCommandProvider;
import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailapp.ConfigurationSet;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResolvedObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.plates.StorageProviderImpl;
import ru.pelraro.util.DefaultUpdateChecker;
import ru.pelraro.util.ErrorReportInfo;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.UpdateChecker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.D,
        logTag = "ConfigurationRepository"
)
public class ConfigurationRepository extends ConfigurationHolder {

    private static final Log log = Log.getLog(ConfigurationRepository.class);

    private final Context appContext;
    private final ArbiterFactory arbiter;
    private final UpdateChecker updateChecker;
    /**
     * Volatile so that a replacement made by the update callback on the main thread is visible to
     * readers on other threads.
     */
    private volatile Configuration configuration;
    /**
     * Holds either a resolved future with the startup configuration or the pending server load,
     * and is assigned only during construction.
     */
    private volatile ObservableFuture<Configuration> configurationCommand;
    private final ConfigCommandProvider etalonLoader;
    private final ConfigListCommandProvider configurationSource;
    private final ConfigCommandProvider serverLoader;
    /**
     * The merged etalon set, filled by loadEtalonConfiguration; it stays null if the etalon load
     * fails, and merges then add nothing from it.
     */
    private ConfigurationSet etalonConfigs;

    public ConfigurationRepository(Context context, ConfigCommandProvider etalonLoader, ConfigListCommandProvider configurationSource, ConfigCommandProvider serverLoader) {
        this(context, etalonLoader, configurationSource, serverLoader, new DefaultUpdateChecker());
    }

    /**
     * Takes the UpdateChecker that decides whether the app was updated; the public constructor
     * passes a DefaultUpdateChecker.
     */
    ConfigurationRepository(Context context, ConfigCommandProvider etalonLoader, ConfigListCommandProvider configurationSource, ConfigCommandProvider serverLoader, UpdateChecker updateChecker) {
        // Keeps the application context rather than the passed one, so a short-lived context such
        // as an activity is not held.
        appContext = context.getApplicationContext();
        this.etalonLoader = etalonLoader;
        this.configurationSource = configurationSource;
        this.serverLoader = serverLoader;
        this.arbiter = ArbiterFactory.getInstance(appContext);
        this.updateChecker = updateChecker;

        Configuration configuration = loadConfiguration();
        setConfiguration(configuration);

        if (isUpdateRequired(configuration)) {
            // The stored time is reset to 0 before the server load. If this run's write never
            // succeeds, the next start reads an issue time of 0, so the expiry check counts the
            // out-of-date period from the epoch.
            setLastRequestTime(appContext, 0);
            setConfigurationCommand(loadServerConfiguration());
            // Only this branch attaches the updater; the resolved future on the other branch has
            // nothing to observe.
            observeConfigurationUpdates();
        } else {
            // With no server load, callers of getConfigurationCommand get a future that already
            // holds the startup configuration.
            configurationCommand = new ResolvedObservableFuture<>(getConfiguration());
        }
    }

    /**
     * Returns -1 when no value was ever stored; the local configuration uses this value as its
     * issue time.
     */
    public static long getLastRequestTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("prefs_key_last_configuration_request", -1);
    }

    public static void setLastRequestTime(Context context, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("prefs_key_last_configuration_request", value).apply();
    }

    /**
     * Sources are tried in order: the stored local configuration, then the etalon, then a built-in
     * default. The etalon is loaded first because it fills etalonConfigs, which the local load
     * merges in.
     */
    private Configuration loadConfiguration() {
        Configuration etalon = loadEtalonConfiguration();
        Configuration localConfiguration = loadLocalConfiguration();
        if (localConfiguration == null) {
            if (etalon != null) {
                localConfiguration = etalon;
            } else {
                localConfiguration = StoredConfiguration.createDefault(StorageProviderImpl.from(appContext));
            }
        }
        return localConfiguration;
    }

    private Configuration loadLocalConfiguration() {
        Configuration localConfiguration = null;
        // Blocks for at most one second. On timeout, interruption or failure this returns null,
        // and the etalon or the default is used instead.
        try {
            localConfiguration = (Configuration) configurationSource.createCommand()
                    .execute(arbiter)
                    .map(new ResultMapper() {
                        @Override
                        public Object apply(@NonNull Object data) {
                            return mapResult(data);
                        }

                        public Configuration mapResult(@NonNull Object data) {
                            StoredConfiguration config = null;
                            // Only a ConfigurationResult becomes a configuration; an ERROR or
                            // CANCELLED status is reported, and any other value maps to null.
                            if (data instanceof ConfigurationResult) {
                                ConfigurationResult configurationResult = (ConfigurationResult) data;
                                config = new StoredConfiguration(mergeConfigurations(configurationResult.getConfigurations(), etalonConfigs),
                                        configurationResult.getConfigurations(),
                                        StorageProviderImpl.from(appContext));
                                // The issue time is the last request time from preferences, so
                                // expiry is measured from the last successful server write, or
                                // from -1 if none was stored.
                                config.setIssueTime(getLastRequestTime(appContext));
                            } else if (data instanceof CommandStatus.ERROR || data instanceof CommandStatus.CANCELLED) {
                                logCommandError((CommandStatus) data, "Unable to load local configuration");
                            }
                            return config;
                        }
                    })
                    .get(1L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.e("Unable to load local configuration", e);
        }
        return localConfiguration;
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered, by ascending type priority
     * value. It then merges each non-null set in that order and merges the etalon set last. What a
     * later merge does to keys that are already present depends on ConfigurationSet.merge.
     */
    public static ConfigurationSet mergeConfigurations(List<Pair<ConfigurationType, ConfigurationData>> configurations, @Nullable ConfigurationSet etalon) {
        ConfigurationSet result = new ConfigurationSet();
        Collections.sort(configurations, new Comparator<Pair<ConfigurationType, ConfigurationData>>() {
            @Override
            public int compare(Pair<ConfigurationType, ConfigurationData> o1, Pair<ConfigurationType, ConfigurationData> o2) {
                // A plain three-way comparison of the priority numbers; Collections.sort is
                // stable, so entries of equal priority keep their list order.
                if (o1.first.getPriority() == o2.first.getPriority()) {
                    return 0;
                }
                if (o1.first.getPriority() < o2.first.getPriority()) {
                    return -1;
                }
                return 1;
            }
        });
        for (Pair<ConfigurationType, ConfigurationData> configuration : configurations) {
            if (configuration.second != null && configuration.second.getConfigurationSet() != null) {
                result.merge(configuration.second.getConfigurationSet());
            }
        }
        // A null etalon, as passed while the etalon itself is built, skips this step.
        if (etalon != null) {
            result.merge(etalon);
        }
        return result;
    }

    private Configuration loadEtalonConfiguration() {
        Configuration configuration = null;
        try {
            // Waits with no time limit, so construction blocks until the asset read finishes.
            configuration = (Configuration) etalonLoader.createCommand()
                    .execute(arbiter)
                    .map(new ResultMapper() {
                        @Override
                        public Object apply(@NonNull Object data) {
                            return mapResult(data);
                        }

                        public Configuration mapResult(@NonNull Object data) {
                            StoredConfiguration config = null;
                            if (data instanceof ConfigurationResult) {
                                ConfigurationResult configurationResult = (ConfigurationResult) data;
                                // Side effect: stores the merged etalon set for later local and
                                // server merges.
                                etalonConfigs = mergeConfigurations(configurationResult.getConfigurations(), null);
                                config = new StoredConfiguration(etalonConfigs,
                                        configurationResult.getConfigurations(),
                                        StorageProviderImpl.from(appContext));
                                // Issue time 0 makes the expiry check count the etalon's
                                // out-of-date period from the epoch when the etalon is chosen at
                                // startup.
                                config.setIssueTime(0);
                            } else if (data instanceof CommandStatus.ERROR || data instanceof CommandStatus.CANCELLED) {
                                logCommandError((CommandStatus) data, "Unable to load etalon configuration");
                            }
                            return config;
                        }
                    })
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            log.e("Unable to load etalon configuration", e);
            // Unlike a local load failure, an etalon failure is also sent to the error reporter.
            new ErrorReporter(appContext).report("Unable to load etalon configuration", e, ErrorReportInfo.from(appContext));
        }
        return configuration;
    }

    /**
     * Forwards the status data only when it is an Exception; an IllegalStateException thrown by
     * getData is logged and not propagated.
     */
    private void logCommandError(@NonNull CommandStatus commandStatus, String message) {
        try {
            if (commandStatus.getData() instanceof Exception) {
                new ErrorReporter(appContext).report(message, (Exception) commandStatus.getData(), ErrorReportInfo.from(appContext));
            }
        } catch (IllegalStateException e1) {
            log.e("Data in result null", e1);
        }
    }

    private boolean isUpdateRequired(Configuration configuration) {
        long currentTime = System.currentTimeMillis();
        // True after an app update, or once issue time plus out-of-date period is earlier than
        // now. For example, issue time 1000 and period 500 give 1500, so any current time above
        // 1500 requires an update.
        return updateChecker.isAppUpdated(appContext) || (configuration.getIssueTime() + configuration.getOutDatePeriod()) < currentTime;
    }

    private ObservableFuture<Configuration> loadServerConfiguration() {
        // Returns without waiting. The mapped future yields a configuration stamped with the
        // current time, or null on error, which ConfigurationCallback turns into onError.
        return serverLoader.createCommand()
                .execute(arbiter)
                .map(new ResultMapper() {
                    @Override
                    public Object apply(@NonNull Object data) {
                        return mapResult(data);
                    }

                    public Configuration mapResult(@NonNull Object data) {
                        StoredConfiguration configuration = null;
                        if (data instanceof ConfigurationResult) {
                            ConfigurationResult configurationResult = (ConfigurationResult) data;
                            configuration = new StoredConfiguration(mergeConfigurations(configurationResult.getConfigurations(), etalonConfigs),
                                    configurationResult.getConfigurations(),
                                    StorageProviderImpl.from(appContext));
                            // Stamped with the current time; it becomes the stored last request
                            // time only after the local write returns true.
                            configuration.setIssueTime(System.currentTimeMillis());
                        } else if (data instanceof CommandStatus.ERROR || data instanceof CommandStatus.CANCELLED) {
                            logCommandError((CommandStatus) data, "Unable to load configuration from server");
                        }
                        return configuration;
                    }
                });
    }

    private void observeConfigurationUpdates() {
        configurationCommand.observe(MainThreadExecutors.getMainThreadExecutor(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(final Configuration configuration) {
                // Replaces the in-memory configuration before the write, so it stays in use even
                // if the write fails.
                ConfigurationRepository.this.configuration = configuration;
                // Hands the fresh configurations to the local source to persist, so the next start
                // reads them back as the local configuration.
                configurationSource.createCommand(configuration.getConfigurations())
                        .execute(arbiter)
                        .observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<Object>() {
                            @Override
                            public void onDone(Object result) {
                                // Only a Boolean true records the issue time; any other result
                                // leaves the 0 written before the load.
                                if (result instanceof Boolean && (boolean) result) {
                                    setLastRequestTime(appContext, configuration.getIssueTime());
                                }
                            }
                        });
            }
        });
    }

    @Override
    @NonNull
    public Configuration getConfiguration() {
        // Set in the constructor and replaced only by a non-null server result.
        return configuration;
    }

    @Override
    @NonNull
    public ObservableFuture<Configuration> getConfigurationCommand() {
        return configurationCommand;
    }

    private void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    private void setConfigurationCommand(ObservableFuture<Configuration> configurationCommand) {
        this.configurationCommand = configurationCommand;
    }
}
