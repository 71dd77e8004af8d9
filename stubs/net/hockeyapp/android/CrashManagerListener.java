// Stand-in for the crash-reporting SDK (not served by any reachable registry): what a crash report carries.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public String getDescription() {
        return null;
    }
}
