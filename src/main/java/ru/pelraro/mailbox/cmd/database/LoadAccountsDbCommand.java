/*
 * Reads every profile row in ascending order of the order number column and returns them as the
 * response list together with their count.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Reads the stored profiles by their order number.
 */
public class LoadAccountsDbCommand extends DatabaseCommand<LoadAccountsDbCommand.LoadAccountsParams, MailboxProfile, String> {

    /**
     * Which accounts to load: all of them.
     */
    public static class LoadAccountsParams {
    }

    public LoadAccountsDbCommand(Context context, LoadAccountsParams params) {
        super(context, MailboxProfile.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) throws SQLException {
        // Passing true sorts ascending, so the profile with the lowest order number comes first.
        List<MailboxProfile> profiles = dao.queryBuilder().orderBy("order_number", true).query();
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(profiles, profiles.size(), null);
    }
}
