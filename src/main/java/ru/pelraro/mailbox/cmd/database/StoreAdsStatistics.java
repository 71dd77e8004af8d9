/*
 * Inserts or deletes each given AdsStatistic, depending on mRemove, then reads back the whole
 * table. The caller gets what is still stored after the change.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Stores new advertising events, or forgets sent ones; answers the events still waiting to be sent.
 */
public class StoreAdsStatistics extends DatabaseCommand<List<AdsStatistic>, AdsStatistic, Integer> {

    /**
     * True deletes the given events; false inserts them.
     */
    private final boolean mRemove;

    public StoreAdsStatistics(Context context, List<AdsStatistic> statistics, boolean remove) {
        super(context, AdsStatistic.class, statistics);
        mRemove = remove;
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdsStatistic, Integer> request(Dao<AdsStatistic, Integer> dao) throws SQLException {
        // There is no transaction, so an SQLException partway leaves the earlier rows already
        // created or deleted.
        for (AdsStatistic statistic : getParams()) {
            if (mRemove) {
                dao.delete(statistic);
            } else {
                dao.create(statistic);
            }
        }
        // The whole table is read, not only the rows just touched; after a removal it holds
        // whatever is left.
        List<AdsStatistic> waiting = dao.queryForAll();
        return new AsyncDbHandler.CommonResponse<>(waiting, waiting.size(), null);
    }
}
