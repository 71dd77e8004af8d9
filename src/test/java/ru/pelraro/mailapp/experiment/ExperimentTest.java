/*
 * Checks when an Experiment named new_list runs its success or its fallback action. run builds the
 * experiment with both actions, adds the given filters and runs it. Each run appends success or
 * fallback to ran, so a test's runs read back as one ordered list. setUp sets the device
 * manufacturer, which the tests expect the filter acme to accept and the filter other to reject.
 */
package ru.pelraro.mailapp.experiment;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExperimentTest {

    private MailApplication app;
    private final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Acme");
    }

    private void run(String... filters) {
        Experiment.ExperimentBuilder builder = Experiment.builder(app).name("new_list")
                .onSuccess(new Runnable() {
                    @Override
                    public void run() {
                        ran.add("success");
                    }
                })
                .onFallback(new Runnable() {
                    @Override
                    public void run() {
                        ran.add("fallback");
                    }
                });
        for (String filter : filters) {
            builder.addFilter(filter);
        }
        builder.run();
    }

    @Test
    public void experimentRunsItsSuccessOnlyWhereItsFilterAccepts() throws Exception {
        // With alphaTestBoolean true, one accepting filter is enough: acme, then other, then other
        // plus acme give success, fallback, success.
        InstallConfiguration.install(app, "{\"alphaTestBoolean\": true}");
        run("acme");
        run("other");
        run("other", "acme");
        assertEquals("[success, fallback, success]", ran.toString());
    }

    @Test
    public void closedGateAndTestHookOverrideTheFilters() throws Exception {
        // With alphaTestBoolean false, even the accepting filter acme falls back.
        InstallConfiguration.install(app, "{\"alphaTestBoolean\": false}");
        run("acme");
        InstallConfiguration.install(app, "{\"alphaTestBoolean\": true}");
        // force_filter_accept set to true makes the rejecting filter other succeed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_filter_accept", true).commit();
        run("other");
        // Once the preference is stored as false, acme falls back in this test, although the first
        // test's acme run succeeds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_filter_accept", false).commit();
        run("acme");
        assertEquals("[fallback, success, fallback]", ran.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void experimentWithoutActionIsRefused() {
        // build with a name but no onSuccess or onFallback throws IllegalStateException.
        Experiment.builder(app).name("new_list").build();
    }
}
