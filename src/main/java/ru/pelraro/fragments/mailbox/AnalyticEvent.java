package ru.pelraro.fragments.mailbox;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * The analytics events of the message screen that are sent once per message.
 */
public enum AnalyticEvent {
    /**
     * The string is the event name the tracker records; changing it splits the event's statistics.
     */
    MESSAGE_VIEW_SCROLL("Message_View_Scroll"),
    MESSAGE_VIEW_SMART_REPLY_SHOWN("Message_View_Smart_Reply_Shown");

    private final String mName;

    AnalyticEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void sendEvent(Context context) {
        // The event is sent without any parameters.
        AnalyticsTracker.getInstance(context).trackEvent(mName, Collections.<String, String>emptyMap());
    }
}
