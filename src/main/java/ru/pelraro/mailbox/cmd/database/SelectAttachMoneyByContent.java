/*
 * Reads the AttachMoney rows linked to one stored message content by that content's generated id,
 * and answers with the list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachMoney;

/**
 * Reads the money transfers of one stored message content (by its generated id).
 */
public class SelectAttachMoneyByContent extends DatabaseCommand<Integer, AttachMoney, Integer> {

    public SelectAttachMoneyByContent(Context context, Integer contentId) {
        super(context, AttachMoney.class, contentId);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, Integer> request(Dao<AttachMoney, Integer> dao) throws SQLException {
        // The column name comes from Attach. The id is bound as a parameter, and no match gives an
        // empty list.
        List<AttachMoney> list = dao.queryForEq(Attach.COL_NAME_MESSAGE_CONTENT, new SelectArg(getParams()));
        return new AsyncDbHandler.CommonResponse<>(list, list.size(), null);
    }
}
