/*
 * Reads the MetaThread rows whose folder column equals the given folder id and answers with the
 * list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import com.j256.ormlite.dao.Dao;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Reads the stored meta thread of a meta-thread folder.
 */
public class SelectMetaThreadCommand extends DatabaseCommand<Long, MetaThread, Integer> {

    public SelectMetaThreadCommand(Context context, long folderId) {
        super(context, MetaThread.class, folderId);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> request(Dao<MetaThread, Integer> dao) throws SQLException {
        // The folder id is passed as a plain value, not a SelectArg; no row gives an empty list.
        List<MetaThread> threads = dao.queryForEq(MetaThread.COL_NAME_FOLDER, getParams());
        return new AsyncDbHandler.CommonResponse<>(threads, threads.size(), null);
    }
}
