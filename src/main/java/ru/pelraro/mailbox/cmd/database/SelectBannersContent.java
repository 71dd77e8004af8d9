/*
 * Reads the BannersContent rows stored for one Advertising.Location and answers with the list and
 * its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * Reads the stored banners of a place of the app.
 */
public class SelectBannersContent extends DatabaseCommand<Advertising.Location, BannersContent, Integer> {

    public SelectBannersContent(Context context, Advertising.Location location) {
        super(context, BannersContent.class, location);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(Dao<BannersContent, Integer> dao) throws SQLException {
        // The column name "location" is written out here rather than taken from a constant, so it
        // must match the entity's column. The location is bound as a parameter.
        List<BannersContent> list = dao.queryBuilder().where().eq("location", new SelectArg(getParams())).query();
        return new AsyncDbHandler.CommonResponse<>(list, list.size(), null);
    }
}
