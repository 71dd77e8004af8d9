package ru.pelraro.mailbox.cmd.database;

import java.util.ArrayList;
import java.util.List;

/**
 * What a database command removed, kept so that the change can be undone.
 */
public class UndoHolder {

    /**
     * Entries are kept in the order they were added. getEntries hands out this same list, not a
     * copy.
     */
    private final List<UndoableBaseDialog<?, ?>> mEntries = new ArrayList<>();

    public void add(UndoableBaseDialog<?, ?> entry) {
        mEntries.add(entry);
    }

    public List<UndoableBaseDialog<?, ?>> getEntries() {
        return mEntries;
    }
}
