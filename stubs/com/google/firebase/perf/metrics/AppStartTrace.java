// Stand-in for Firebase Performance Monitoring's AppStartTrace: keeps when each launcher step of an activity
// began, sends nothing.
package com.google.firebase.perf.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStartTrace {

    private static final Map<String, Long> times = new ConcurrentHashMap<>();

    public static void setLauncherActivityOnCreateTime(String activity) {
        times.put(activity + ".onCreate", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        times.put(activity + ".onStart", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        times.put(activity + ".onResume", System.currentTimeMillis());
    }
}
