package ru.pelraro.mailbox.cmd.database;

/**
 * What merging a page into the database did: whether the stored items now match it, and how many items it
 * added or changed.
 */
public class MergeResult {

    private final boolean mMerged;
    private final int mChangedItems;

    /**
     * MergeThreads sets merged for any non-empty page; MergeMessages takes it from ContentMerger.
     */
    public MergeResult(boolean merged, int changedItems) {
        mMerged = merged;
        mChangedItems = changedItems;
    }

    public boolean isMerged() {
        return mMerged;
    }

    public int getChangedItems() {
        return mChangedItems;
    }
}
