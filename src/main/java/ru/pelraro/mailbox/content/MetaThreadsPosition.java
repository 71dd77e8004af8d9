package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Where a list shows its meta threads: the meta threads, the list positions they take and the list's size.
 */
public class MetaThreadsPosition {

    /**
     * The lists are kept as given, not copied, so later changes by the caller show through.
     */
    private final List<MetaThread> mMetaThreads;
    private final List<Integer> mPositions;
    private final int mItemCount;

    public MetaThreadsPosition(List<MetaThread> metaThreads, List<Integer> positions, int itemCount) {
        mMetaThreads = metaThreads;
        mPositions = positions;
        mItemCount = itemCount;
    }

    public List<MetaThread> getMetaThreads() {
        return mMetaThreads;
    }

    public List<Integer> getPositions() {
        return mPositions;
    }

    public int getItemCount() {
        return mItemCount;
    }
}
