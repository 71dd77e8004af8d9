package ru.pelraro;

import android.content.Context;

/**
 * Watches one source of signal (connection, unread, sync, push) while started and reports it to the data source.
 */
abstract class SignalNotifier {
    protected final Context context;
    private final SignalDataSource dataSource;
    private final String signal;

    /**
     * signal labels every value this notifier reports, for example "sync" or "unread".
     */
    SignalNotifier(Context context, SignalDataSource dataSource, String signal) {
        this.context = context;
        this.dataSource = dataSource;
        this.signal = signal;
    }

    /**
     * Every report carries this notifier's signal name together with the value.
     */
    protected void report(String value) {
        dataSource.onSignalChanged(signal, value);
    }

    /**
     * The registry calls stop only after start.
     */
    abstract void start();

    abstract void stop();
}
