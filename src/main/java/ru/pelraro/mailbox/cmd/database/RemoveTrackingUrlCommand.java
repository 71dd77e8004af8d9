/*
 * Deletes one stored AdvertisingUrl row and answers with the number of rows removed, 0 or 1.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AdvertisingUrl;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Forgets an advertising tracking url that was sent.
 */
public class RemoveTrackingUrlCommand extends DatabaseCommand<AdvertisingUrl, AdvertisingUrl, Integer> {

    public RemoveTrackingUrlCommand(Context context, AdvertisingUrl url) {
        super(context, AdvertisingUrl.class, url);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> request(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        // delete finds the row by the object's id, so the url passed in must carry the id it was
        // stored with.
        return new AsyncDbHandler.CommonResponse<>(dao.delete(getParams()));
    }
}
