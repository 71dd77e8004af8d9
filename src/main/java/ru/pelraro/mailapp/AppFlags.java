/*
 * Holds process-wide static switches; each is a plain mutable field, so code that reads one sees
 * whatever value was last assigned.
 */
package ru.pelraro.mailapp;

/**
 * Build flags that the start reads.
 */
public final class AppFlags {
    public static boolean adbLogEnabled = true;
    public static boolean fileLogEnabled = true;
    public static boolean memoryLogEnabled = true;
    public static boolean fatalConstraintsEnabled = false;
    public static boolean analyticsEnabled = true;
    public static Boolean shortcutBadgeEnabled = Boolean.TRUE;

    private AppFlags() {
    }
}
