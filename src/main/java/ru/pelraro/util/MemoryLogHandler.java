/*
 * Formats each log call as one line, appends it to a deque, and drops the oldest lines while the
 * running character total exceeds the capacity. getLogLines copies the lines out oldest first.
 */
package ru.pelraro.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ru.pelraro.MassOperationItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogHandler;

/**
 * Keeps the newest log lines in memory, at most {@code capacity} characters in all.
 */
public class MemoryLogHandler implements LogHandler, MassOperationItem {
    private final int capacity;
    private final Deque<String> lines = new ArrayDeque<String>();
    /**
     * The summed length of the lines in the deque, updated on every add and remove.
     */
    private int size;

    public MemoryLogHandler(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized void log(Level level, String tag, String message, Throwable throwable) {
        String line = level + "/" + tag + ": " + message + (throwable == null ? "" : " " + throwable);
        lines.addLast(line);
        size += line.length();
        // Example: with capacity 100 and lines of 40 and 50 characters, a new 30-character line
        // makes the total 120, so the 40-character line goes and 80 remain. The newest line always
        // stays, even when it alone is longer than the capacity.
        while (size > capacity && lines.size() > 1) {
            size -= lines.removeFirst().length();
        }
    }

    @Override
    public synchronized List<String> getLogLines() {
        return new ArrayList<String>(lines);
    }
}
