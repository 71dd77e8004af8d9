package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import java.util.List;

/**
 * Merges a chunk of entities the server sent (of type T, for one account) into the stored ones.
 */
public abstract class MergeChunkToDb<P extends MergeChunkToDb.Params<T>, T, ID> extends DatabaseCommand<P, T, ID> {

    public MergeChunkToDb(Context context, Class<T> entityType, P params) {
        super(context, entityType, params);
    }

    /**
     * The received items and the account they belong to. Subclasses scope their stored-row queries
     * to that account.
     */
    public static class Params<T> {
        private final List<T> mItems;
        private final String mAccount;

        public Params(List<T> items, String account) {
            mItems = items;
            mAccount = account;
        }

        public List<T> getItems() {
            return mItems;
        }

        public String getAccount() {
            return mAccount;
        }
    }
}
