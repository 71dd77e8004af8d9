/*
 * Checks that BackgroundService handles an Intent, releases its wake lock and calls back, also
 * when processIntent throws. RecordingService records each action and throws on the action fail.
 * bindAndStart first builds the service and registers its binder with the shadow application, so a
 * bind to that component reaches this instance. It then starts the Intent through
 * BackgroundServiceStarter with a callback that counts down the latch, and idles the main looper
 * so the binding connects.
 */
package ru.pelraro.mailapp.service.background;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.ServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * A service of the kind the app starts: it holds a wake lock and records (or fails on) each intent.
     */
    public static class RecordingService extends BackgroundService {
        /**
         * processIntent may run off the test thread; a copy-on-write list lets the test read it
         * after the latch opens.
         */
        final List<String> handled = new CopyOnWriteArrayList<>();

        public RecordingService() {
            super("RecordingService", true, false);
        }

        @Override
        protected void processIntent(Intent intent) {
            if ("fail".equals(intent.getAction())) {
                // The exception lets the second test check that the lock and the callback survive
                // a failure.
                throw new IllegalStateException("fail");
            }
            handled.add(intent.getAction());
        }
    }

    private RecordingService bindAndStart(Intent intent, CountDownLatch done) {
        Application app = RuntimeEnvironment.getApplication();
        RecordingService service = Robolectric.buildService(RecordingService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordingService.class), service.onBind(intent));
        // isDirectStartAllowed decides how the starter reaches the service; the bind registered
        // above serves the bound path.
        new BackgroundServiceStarter(ServiceUtils.isDirectStartAllowed()).startWithCallback(app, intent, new ServiceCallback() {
            @Override
            public void onFinished() {
                done.countDown();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void boundServiceHandlesIntentAndCallsBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingService.class).setAction("sync");
        CountDownLatch done = new CountDownLatch(1);

        RecordingService service = bindAndStart(intent, done);

        // Waits up to ten seconds for onFinished, so a missing callback fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("sync", service.handled.get(0));
        // The last wake lock created must already be released once handling is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void failingIntentStillReleasesLockAndCallsBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingService.class).setAction("fail");
        CountDownLatch done = new CountDownLatch(1);

        RecordingService service = bindAndStart(intent, done);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(service.handled.isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
