/*
 * Looks up a ChangeMailCategorySyncInfo row by its primary key and answers with the result list,
 * which holds one row or none.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;

/**
 * Reads a stored category change by its id.
 */
public class SelectChangeMailCategoryInfoCommand extends DatabaseCommand<Integer, ChangeMailCategorySyncInfo, Integer> {

    public SelectChangeMailCategoryInfoCommand(Context context, int id) {
        // The int id is boxed into the Integer parameter, so it can never be null.
        super(context, ChangeMailCategorySyncInfo.class, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer> request(Dao<ChangeMailCategorySyncInfo, Integer> dao) throws SQLException {
        // queryForEq on "_id" returns a list rather than one object; a missing id gives an empty
        // list and count 0.
        List<ChangeMailCategorySyncInfo> infos = dao.queryForEq("_id", getParams());
        return new AsyncDbHandler.CommonResponse<>(infos, infos.size(), null);
    }
}
