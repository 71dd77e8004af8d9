// Stand-in for the launcher badge library (obfuscated name kept): keeps whether badges are enabled and the count
// last shown.
package me.leolin.shortcutbadger;

public final class a_2 {
    private static boolean enabled;
    private static int count;

    private a_2() {
    }

    public static void a(boolean badgesEnabled) {
        enabled = badgesEnabled;
    }

    public static boolean a(android.content.Context context, int badgeCount) {
        if (enabled) {
            count = badgeCount;
        }
        return enabled;
    }

}
