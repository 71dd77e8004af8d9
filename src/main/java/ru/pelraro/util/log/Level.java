package ru.pelraro.util.log;

/**
 * Log levels from the most to the least verbose; a handler or class logs what is at its level or above.
 */
public enum Level {
    /**
     * Order matters because allows compares ordinals: D allows W, but W does not allow D. ALL maps
     * to VERBOSE.
     */
    ALL, V, D, I, W, E;

    boolean allows(Level level) {
        return level.ordinal() >= ordinal();
    }

    int androidPriority() {
        return this == E ? android.util.Log.ERROR : this == W ? android.util.Log.WARN
                : this == I ? android.util.Log.INFO : this == D ? android.util.Log.DEBUG : android.util.Log.VERBOSE;
    }
}
