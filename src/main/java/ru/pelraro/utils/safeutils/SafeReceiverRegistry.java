/*
 * Builds deferred Operations that register or unregister a receiver when execute is called.
 * Nothing changes until then, so a caller can create an operation early and run it later. Both go
 * through the application context taken in from, so a registration is not tied to the activity or
 * service that asked for it.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import ru.pelraro.util.log.Log;

/**
 * Registers and unregisters broadcast receivers on the application context; unregistering a receiver that is
 * not registered is logged instead of failing.
 */
public class SafeReceiverRegistry {
    private static final Log LOG = Log.getLog(SafeReceiverRegistry.class);

    private final Context context;

    /**
     * One registration change, run by {@link #execute()}.
     */
    public interface Operation {
        void execute();
    }

    private SafeReceiverRegistry(Context context) {
        this.context = context;
    }

    public static SafeReceiverRegistry from(Context context) {
        return new SafeReceiverRegistry(context.getApplicationContext());
    }

    public Operation register(final BroadcastReceiver receiver, final IntentFilter filter) {
        return new Operation() {
            @Override
            public void execute() {
                context.registerReceiver(receiver, filter);
            }
        };
    }

    public Operation unregister(final BroadcastReceiver receiver) {
        return new Operation() {
            @Override
            public void execute() {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    LOG.w("Receiver " + receiver + " was not registered", e);
                }
            }
        };
    }
}
