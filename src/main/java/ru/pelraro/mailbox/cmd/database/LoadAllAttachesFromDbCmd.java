/*
 * Reads every row of the attachment table and returns the list as the single argument of the
 * response, with no filter.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachPersistInfo;

/**
 * Reads every stored attachment of the messages being sent; the response's object is the list.
 */
public class LoadAllAttachesFromDbCmd extends DatabaseCommand<Void, AttachPersistInfo, Integer> {

    public LoadAllAttachesFromDbCmd(Context context) {
        super(context, AttachPersistInfo.class, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public AsyncDbHandler.CommonResponse<AttachPersistInfo, Integer> request(Dao<AttachPersistInfo, Integer> dao) throws SQLException {
        // The raw type lets the list go in as the response's one object; the unchecked and
        // raw-type warnings are suppressed for that.
        return new AsyncDbHandler.CommonResponse(dao.queryForAll());
    }
}
