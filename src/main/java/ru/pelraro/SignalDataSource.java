package ru.pelraro;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.utils.Locator;

/**
 * Keeps the latest value of each signal and hands them all to the SignalIndicatorManager on every change.
 */
public class SignalDataSource {
    private final Context context;
    private final Map<String, String> signals = new LinkedHashMap<String, String>();

    public SignalDataSource(Context context) {
        this.context = context;
    }

    public void onSignalChanged(String signal, String value) {
        Map<String, String> snapshot;
        synchronized (signals) {
            signals.put(signal, value);
            // The copy is made under the lock, so the manager gets a map no later change touches;
            // show runs outside the lock. Signals keep the order they were first reported.
            snapshot = new LinkedHashMap<String, String>(signals);
        }
        Locator.from(context).locate(SignalIndicatorManager.class).show(snapshot);
    }
}
