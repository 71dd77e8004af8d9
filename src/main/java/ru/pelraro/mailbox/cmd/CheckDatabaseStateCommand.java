package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Counts the stored profiles; a profile table that cannot be read ends as a failed response.
 */
public class CheckDatabaseStateCommand extends DatabaseCommand<Void, MailboxProfile, String> {

    public CheckDatabaseStateCommand(Context context) {
        // The command takes no parameters.
        super(context, MailboxProfile.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) throws SQLException {
        // countOf returns a long; the cast keeps only the low 32 bits.
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>((int) dao.countOf());
    }
}
