// Stand-in for the Facebook SDK's entry class (obfuscated name kept): f() answers the application context,
// which it takes from the running process as the SDK would after its start.
package com.facebook;

import android.content.Context;

public final class e {

    private e() {
    }

    public static Context f() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("No application in this process", ex);
        }
    }
}
