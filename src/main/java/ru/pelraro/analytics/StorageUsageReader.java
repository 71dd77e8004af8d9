package ru.pelraro.analytics;

/**
 * Caps a storage figure at a limit and remembers whether the last figure had to be capped.
 */
public class StorageUsageReader {
    private final long limit;
    private boolean capped;

    public StorageUsageReader(String limit) {
        // Throws NumberFormatException unless limit is a whole number.
        this.limit = Long.parseLong(limit);
    }

    /**
     * value must not be null. A value equal to the limit is not capped; with limit 100, 150 gives
     * 100.
     */
    public long cap(Long value) {
        capped = value > limit;
        return capped ? limit : value;
    }

    public boolean isCapped() {
        return capped;
    }
}
