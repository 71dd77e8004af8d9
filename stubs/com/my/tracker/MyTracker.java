// Stand-in for the myTracker analytics SDK (com.my.tracker), which no reachable registry serves:
// it keeps the events it is given and sends nothing.
package com.my.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MyTracker {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private MyTracker() {
    }

    public static void trackEvent(String name, Map<String, String> params) {
        EVENTS.add(name + params);
    }
}
