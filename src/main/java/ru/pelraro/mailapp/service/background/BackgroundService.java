/*
 * Runs queued intents on the IntentService worker thread while holding a wake lock from
 * WakeLockProvider, then reports each handled intent to its binder, which BoundServiceConnection
 * registers callbacks with. Subclasses supply only processIntent, and start requests are routed
 * through StartCommandStrategy.
 */
package ru.pelraro.mailapp.service.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class BackgroundService extends IntentService {

	private final BackgroundServiceBinder binder = new BackgroundServiceBinder(this);
	private final StartCommandStrategy startStrategy;

	private final WakeLockProvider wakeLockProvider;

	public BackgroundService(String name, final boolean wakeLock, boolean stopWhenStartFailed) {
		super(name);
		startStrategy = new StartCommandStrategy(stopWhenStartFailed);
		wakeLockProvider = new WakeLockProvider(wakeLock, name);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// The lock is released and the binder is notified in finally, so both still happen when
		// processIntent throws. A null intent skips processIntent but is still reported to the
		// binder.
		WakeLockProvider.Lock acquiredWakeLock = wakeLockProvider.createLock(this);
		try {
			acquiredWakeLock.acquire();
			if (intent != null) {
				processIntent(intent);
			}
		} finally {
			acquiredWakeLock.release();
			binder.onIntentHandled(intent);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// StartCommandStrategy receives three options: the normal IntentService result,
		// START_NOT_STICKY as a fallback, and a way to run the superclass start while discarding
		// its result. It chooses among them using the stopWhenStartFailed setting given in the
		// constructor.
		return startStrategy.handleStart(this, new StartCommandStrategy.Delegate<Integer>() {
			@Override
			public Integer superResult() {
				return BackgroundService.super.onStartCommand(intent, flags, startId);
			}

			@Override
			public Integer fallbackResult() {
				return START_NOT_STICKY;
			}

			@Override
			public void startIgnoringResult() {
				BackgroundService.super.onStartCommand(intent, flags, startId);
			}
		});
	}

	protected abstract void processIntent(Intent intent);
}
