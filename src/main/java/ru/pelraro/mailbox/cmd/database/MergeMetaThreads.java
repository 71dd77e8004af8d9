/*
 * Writes a page of meta threads for an account. When the page offset is 0, the account's stored
 * meta threads are deleted first. Each received one is then created or updated by its id,
 * observers of the account's meta thread URI are notified, and the response carries the number
 * received.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Stores the meta threads (the inbox's category groups) the server sent; with the first page they replace the
 * account's stored ones.
 */
public class MergeMetaThreads extends DatabaseCommand<MergeMetaThreads.Params, MetaThread, Integer> {

    public MergeMetaThreads(Context context, Params params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> request(Dao<MetaThread, Integer> dao) throws SQLException {
        // Only the first page clears the account, so later pages add to what it left. For example,
        // offset 0 with 20 items leaves exactly those 20, and offset 20 then adds the next page.
        if (getParams().mOffset == 0) {
            DeleteBuilder<MetaThread, Integer> delete = dao.deleteBuilder();
            delete.where().eq(MetaThread.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount));
            delete.delete();
        }
        for (MetaThread metaThread : getParams().mThreads) {
            // createOrUpdate decides by the entity's id, so a meta thread sent twice ends as one
            // row holding the last values written.
            dao.createOrUpdate(metaThread);
        }
        CommonDataManager.from(getContext()).notifyResourceChanged(MetaThread.getContentUri(getParams().mAccount));
        return new AsyncDbHandler.CommonResponse<>(getParams().mThreads.size());
    }

    public static class Params {
        private final List<MetaThread> mThreads;
        private final String mAccount;
        private final int mOffset;

        public Params(List<MetaThread> threads, String account, String lastMessageId, String firstMessageId, int offset) {
            mThreads = threads;
            mAccount = account;
            mOffset = offset;
        }
    }
}
