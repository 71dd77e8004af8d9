/*
 * Reads all rows of the pong url table and returns them as the response list, with the list size
 * as the count. An empty table gives an empty list and zero.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.PongUrl;

/**
 * Reads every stored pong url.
 */
public class GetPongUrlsCommand extends DatabaseCommand<Void, PongUrl, Integer> {

    public GetPongUrlsCommand(Context context) {
        // The command needs no parameters, so null is passed as params.
        super(context, PongUrl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PongUrl, Integer> request(Dao<PongUrl, Integer> dao) throws SQLException {
        List<PongUrl> urls = dao.queryForAll();
        return new AsyncDbHandler.CommonResponse<>(urls, urls.size(), null);
    }
}
