/*
 * Deletes PongUrl rows by primary key in a single DAO call and answers with the number of rows
 * removed.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.PongUrl;

/**
 * Removes the pong urls of the given ids.
 */
public class RemovePongUrlsCommand extends DatabaseCommand<List<Integer>, PongUrl, Integer> {

    public RemovePongUrlsCommand(Context context, List<Integer> ids) {
        super(context, PongUrl.class, ids);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PongUrl, Integer> request(Dao<PongUrl, Integer> dao) throws SQLException {
        // deleteIds takes the whole id list at once. Ids with no row are not counted, so the
        // response's count can be smaller than the list.
        return new AsyncDbHandler.CommonResponse<>(dao.deleteIds(getParams()));
    }
}
