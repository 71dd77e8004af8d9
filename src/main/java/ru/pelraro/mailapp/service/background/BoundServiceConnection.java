/*
 * Binds to a background service, registers a finish callback for one intent, and fires the
 * caller's ServiceCallback at most once: when the service finishes that intent, on disconnect, or
 * when the binding dies.
 */
package ru.pelraro.mailapp.service.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BoundServiceConnection implements ServiceConnection {
	private final Context context;
	private final Intent intent;
	private ServiceCallback callback;

	public BoundServiceConnection(Context context, Intent intent, ServiceCallback callback) {
		this.context = context;
		this.intent = intent;
		this.callback = callback;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Any other binder type registers nothing, so the callback then fires only on disconnect
		// or binding death.
		if (binder instanceof BackgroundServiceBinder) {
			((BackgroundServiceBinder) binder).registerCallback(intent, new ServiceCallback() {
				@Override
				public void onFinished() {
					// The connection is unbound before the caller's callback runs.
					context.unbindService(BoundServiceConnection.this);
					fireCallback();
				}
			});
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		fireCallback();
	}

	@Override
	public void onBindingDied(ComponentName name) {

		fireCallback();
	}

	/**
	 * Being synchronized and clearing the field make repeated events harmless: the first event
	 * fires the callback, and later ones find null.
	 */
	private synchronized void fireCallback() {
		if (callback != null) {
			callback.onFinished();
			callback = null;
		}
	}
}
