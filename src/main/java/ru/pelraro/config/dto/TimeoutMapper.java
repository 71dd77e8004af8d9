package ru.pelraro.config.dto;

public class TimeoutMapper {
    // Minutes to seconds, at least 900; non-positive values disable the timeout.
    public int toSeconds(final Integer timeoutMinutes) {
        // Example: 5 minutes gives 900, 20 gives 1200; null input throws on unboxing.
        return timeoutMinutes > 0 ? Math.max(900, timeoutMinutes * 60) : 0;
    }
}
