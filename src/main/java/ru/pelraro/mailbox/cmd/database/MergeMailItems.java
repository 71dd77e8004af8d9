package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Merges a page of a container's mail items (newest first) into the stored ones.
 */
public abstract class MergeMailItems<T> extends DatabaseCommand<MergeMailItems.Params<T>, T, Integer> {

    public MergeMailItems(Context context, Class<T> entityType, Params<T> params) {
        super(context, entityType, params);
    }

    /**
     * The response carries the merge's {@link Result} as its object.
     */
    @SuppressWarnings("unchecked")
    protected AsyncDbHandler.CommonResponse<T, Integer> respond(Result result) {
        // The response's object is a Result rather than a T, hence the raw cast. Callers must read
        // the object as a Result.
        return (AsyncDbHandler.CommonResponse) new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * The page, the load it came from, whether stored items above its first (deleteTopTail) and below its last
     * (deleteBottomTail, the page ends the container) are gone, and its highest and lowest message ids.
     */
    public static class Params<T> {
        private final List<T> mItems;
        private final LoadMailsParams<?> mLoadParams;
        private final boolean mDeleteTopTail;
        private final boolean mDeleteBottomTail;
        private final String mLastMessageId;
        private final String mFirstMessageId;

        /**
         * lastMessageId is the page's highest id and firstMessageId its lowest. They come in that
         * order, so swapping them reverses the bounds.
         */
        public Params(List<T> items, LoadMailsParams<?> loadParams, boolean deleteTopTail, boolean deleteBottomTail,
                      String lastMessageId, String firstMessageId) {
            mItems = items;
            mLoadParams = loadParams;
            mDeleteTopTail = deleteTopTail;
            mDeleteBottomTail = deleteBottomTail;
            mLastMessageId = lastMessageId;
            mFirstMessageId = firstMessageId;
        }

        public List<T> getItems() {
            return mItems;
        }

        public LoadMailsParams<?> getLoadParams() {
            return mLoadParams;
        }

        public boolean isDeleteTopTail() {
            return mDeleteTopTail;
        }

        public boolean isDeleteBottomTail() {
            return mDeleteBottomTail;
        }

        public String getLastMessageId() {
            return mLastMessageId;
        }

        public String getFirstMessageId() {
            return mFirstMessageId;
        }
    }

    /**
     * Adds to the merge outcome the highest id of the messages added and whether the newest stored messages were
     * dropped (the container's last message id must be set anew).
     */
    public static class Result extends MergeResult {
        private final String mLastAddMessageId;
        private final boolean mResetNeeded;

        /**
         * changedItems counts the items added or rewritten; resetNeeded is set once stored
         * messages newer than the page were deleted.
         */
        public Result(boolean merged, String lastAddMessageId, boolean resetNeeded, int changedItems) {
            super(merged, changedItems);
            mLastAddMessageId = lastAddMessageId;
            mResetNeeded = resetNeeded;
        }

        public String getLastAddMessageId() {
            return mLastAddMessageId;
        }

        public boolean isResetNeeded() {
            return mResetNeeded;
        }
    }
}
