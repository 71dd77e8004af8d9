// Stand-in for the crash-reporting SDK's metrics manager (obfuscated name kept): records that it was started.
package net.hockeyapp.android.metrics;

import android.app.Application;

public final class c {
    private static String appId;

    private c() {
    }

    public static void a(Application application, String id) {
        appId = id;
    }
}
