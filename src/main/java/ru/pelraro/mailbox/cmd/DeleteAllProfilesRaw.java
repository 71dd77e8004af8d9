/*
 * Removes every row of the profile table with one raw SQL statement instead of deleting rows one
 * by one.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Deletes every stored profile with one raw statement.
 */
public class DeleteAllProfilesRaw extends DatabaseCommand<Void, MailboxProfile, String> {

    public DeleteAllProfilesRaw(Context context) {
        super(context, MailboxProfile.class, null);
    }

    /**
     * ORMLite's executeRaw returns the number of rows the statement changed, and the response
     * carries that count, so an empty table gives 0. The table name is backquoted in the SQL text.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) throws SQLException {
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(
                dao.executeRaw("DELETE FROM `" + MailboxProfile.TABLE_NAME + "`"));
    }
}
