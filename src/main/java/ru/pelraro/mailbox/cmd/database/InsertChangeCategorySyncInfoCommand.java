package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;

/**
 * Stores a category change that is to be sent to the server; the answer holds the stored row (with its id).
 */
public class InsertChangeCategorySyncInfoCommand extends DatabaseCommand<ChangeMailCategorySyncInfo, ChangeMailCategorySyncInfo, Integer> {

    public InsertChangeCategorySyncInfoCommand(Context context, ChangeMailCategorySyncInfo info) {
        super(context, ChangeMailCategorySyncInfo.class, info);
    }

    @Override
    public AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer> request(Dao<ChangeMailCategorySyncInfo, Integer> dao) throws SQLException {
        // create() puts the generated id into the given object, so the returned row carries it;
        // count is the number of rows inserted.
        int count = dao.create(getParams());
        return new AsyncDbHandler.CommonResponse<>(Collections.singletonList(getParams()), count, null);
    }
}
