package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;

/**
 * Drops a stored category change once the server has it; the count is the number of rows dropped.
 */
public class DeleteMailCategorySyncInfoCommand extends DatabaseCommand<Integer, ChangeMailCategorySyncInfo, Integer> {

    public DeleteMailCategorySyncInfoCommand(Context context, int id) {
        super(context, ChangeMailCategorySyncInfo.class, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer> request(Dao<ChangeMailCategorySyncInfo, Integer> dao) throws SQLException {
        // The count is 1 when the row was there and 0 when it was already gone; neither is an
        // error.
        return new AsyncDbHandler.CommonResponse<>(dao.deleteById(getParams()));
    }
}
