// Stand-in for the crash-reporting SDK's crash manager (obfuscated name kept): registers the app and its
// listener and keeps them; no report leaves the device.
package net.hockeyapp.android;

import android.content.Context;

public final class b_2 {
    private static String appId;
    private static CrashManagerListener listener;

    private b_2() {
    }

    public static void a(Context context, String id, CrashManagerListener crashListener) {
        appId = id;
        listener = crashListener;
    }
}
