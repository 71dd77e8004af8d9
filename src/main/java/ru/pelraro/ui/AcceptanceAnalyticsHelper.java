package ru.pelraro.ui;

/**
 * The newsletter choice as the agreement acceptance event reports it.
 */
public class AcceptanceAnalyticsHelper {

    public String contactValue(Boolean acceptReceiveNewsletters) {
        // A null choice counts as declined, so the event reports "no".
        return Boolean.TRUE.equals(acceptReceiveNewsletters) ? "yes" : "no";
    }

    /**
     * The acceptance event is always sent.
     */
    public boolean shouldSkip() {
        return false;
    }
}
