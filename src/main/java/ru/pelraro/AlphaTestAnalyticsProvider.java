/*
 * Provides the Reporter service and, once a configuration is available, copies configuration
 * fields into it and logs the four alpha-test values as analytics events. createAnalyticsService
 * registers a listener with the ConfigurationListenerRegistry and then returns a new Reporter.
 * When the registry hands over a ConfigurationHolder, observeConfiguration subscribes to
 * configuration updates on the main-thread executor. Each update sets Reporter params and sends
 * one event for each alpha-test value type.
 */
package ru.pelraro;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.Reporter;

public class AlphaTestAnalyticsProvider extends ServiceProviderBase {
    /**
     * The listener is held in a field so that the registered instance is the provider's own; it
     * only forwards to observeConfiguration.
     */
    private final ConfigurationListenerRegistry.Listener alphaTestListener = new ConfigurationListenerRegistry.Listener() {
        @Override
        public void onConfigurationAvailable(MailApplication app, ConfigurationHolder configHolder) {
            observeConfiguration(app, configHolder);
        }
    };

    @Override
    public void init(MailApplication app) {
        super.init(app);
    }


    @Override
    public Object create(MailApplication app) {
        return createAnalyticsService(app);
    }

    protected AlphaTestAnalyticsProvider() {
        super(Reporter.class);
    }

    public Reporter createAnalyticsService(MailApplication app) {
        ConfigurationListenerRegistry listenerRegistry = app.getLocator().locate(ConfigurationListenerRegistry.class);
        // The listener is added on every call, before the Reporter exists, so configuration
        // callbacks depend on a Reporter being in the locator when they run.
        listenerRegistry.addListener(alphaTestListener);
        return new Reporter();
    }

    private void observeConfiguration(final MailApplication app, ConfigurationHolder config) {
        // The Reporter is looked up once, when observation starts, so every later update writes
        // into the instance the locator held at that moment.
        final Reporter reporter = app.getLocator().locate(Reporter.class);
        config.getConfigurationCommand().observe(MainThreadExecutors.getMainThreadExecutor(), new ConfigurationCallback() {

            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                reporter.setParam("behaviorname", configuration.getBehaviorName());
                // behaviorname is written on every update, but _segment only when the segment is
                // non-empty, so an empty or null segment leaves any earlier _segment value in
                // place.
                if (!TextUtils.isEmpty(configuration.getSegment())) {
                    reporter.setParam("_segment", configuration.getSegment());
                }
                // The four events go out in a fixed order (boolean, json, number, string) on every
                // update, with the application passed as the Context.
                logBooleanEvent(app, configuration.getAlphaTestBoolean());
                logJsonEvent(app, configuration.getAlphaTestJson());
                logNumberEvent(app, configuration.getAlphaTestNumber());
                logStringEvent(app, configuration.getAlphaTestString());
            }
        });
    }

    @Analytics
    private void logBooleanEvent(Context context, boolean alphaValue) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("value", String.valueOf(alphaValue));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("__alpha_test_boolean_Event", params);
        }
    }

    @Analytics
    private void logJsonEvent(Context context, String alphaValue) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // String.valueOf on a null String yields "null", so a missing json value is still sent, as
        // the text "null".
        params.put("value", String.valueOf(alphaValue));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("__alpha_test_json_Event", params);
        }
    }

    @Analytics
    private void logStringEvent(Context context, String alphaValue) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A null string value is sent as "null", the same as in the json event.
        params.put("value", String.valueOf(alphaValue));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("__alpha_test_string_Event", params);
        }
    }

    @Analytics
    private void logNumberEvent(Context context, int alphaValue) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The int is sent as its decimal text, so 42 becomes "42".
        params.put("value", String.valueOf(alphaValue));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("__alpha_test_number_Event", params);
        }
    }

}
