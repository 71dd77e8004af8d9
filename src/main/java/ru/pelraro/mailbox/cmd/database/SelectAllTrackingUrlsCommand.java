/*
 * Reads every AdvertisingUrl row and answers with the list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AdvertisingUrl;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Reads every stored advertising tracking url.
 */
public class SelectAllTrackingUrlsCommand extends DatabaseCommand<Void, AdvertisingUrl, Integer> {

    /**
     * The command takes no parameters; the Void argument can only be null.
     */
    public SelectAllTrackingUrlsCommand(Context context, Void params) {
        super(context, AdvertisingUrl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> request(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        // queryForAll loads the whole table with no filter or limit.
        List<AdvertisingUrl> urls = dao.queryForAll();
        // The count is the list's size; an empty table gives an empty list and 0.
        return new AsyncDbHandler.CommonResponse<>(urls, urls.size(), null);
    }
}
