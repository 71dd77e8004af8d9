package ru.pelraro;

/**
 * Turns the signal notifiers (connection, unread, sync, push) on and off as the configuration says.
 */
public interface SignalIndicatorRegistry {
    /**
     * Calling it again before disable changes nothing; only the first call starts the notifiers.
     */
    void enable();

    /**
     * Stops what enable started; the registry can be enabled again afterwards.
     */
    void disable();
}
