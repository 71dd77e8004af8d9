// Stand-in for the launcher badge library (obfuscated name kept): keeps whether badges are enabled.
package me.leolin.shortcutbadger;

public final class a_2 {
    private static boolean enabled;

    private a_2() {
    }

    public static void a(boolean badgesEnabled) {
        enabled = badgesEnabled;
    }

}
