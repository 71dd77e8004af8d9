package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.Map;

/**
 * Takes the message screen's once-per-message analytics events; it remembers, by event name, the message each was
 * sent for.
 */
public interface AnalyticsEventListener extends Serializable {

    /**
     * eventKey names the message that the event was sent for.
     */
    void onAnalyticsEvent(AnalyticEvent event, Map<String, String> eventKey);

    /**
     * Clears the record for the event, so it can be sent again for the message.
     */
    void resetAnalyticsEventState(AnalyticEvent event, Map<String, String> eventKey);

    Map<String, String> getHandledAnalyticsEvents();
}
