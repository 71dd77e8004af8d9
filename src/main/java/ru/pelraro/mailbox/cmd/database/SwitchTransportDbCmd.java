/*
 * Saves a MailboxProfile row, keyed by a String id, through a full-row update, and answers with
 * the number of rows changed.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Stores the transport of an account's profile.
 */
public class SwitchTransportDbCmd extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

    public SwitchTransportDbCmd(Context context, MailboxProfile profile) {
        super(context, MailboxProfile.class, profile);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) throws SQLException {
        // dao.update writes every column of the profile from the object, not only the transport,
        // and matches the row by its id; with no such row the count is 0.
        return new AsyncDbHandler.CommonResponse<>(dao.update(getParams()));
    }
}
