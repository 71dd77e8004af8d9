/*
 * Reads every AttachMoney row in the given state and answers with the list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;

/**
 * Reads the money transfers in one state.
 */
public class SelectAttachMoneyByState extends DatabaseCommand<AttachMoney.State, AttachMoney, Integer> {

    public SelectAttachMoneyByState(Context context, AttachMoney.State state) {
        super(context, AttachMoney.class, state);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, Integer> request(Dao<AttachMoney, Integer> dao) throws SQLException {
        // The state enum is bound as a query parameter; the result is empty when no transfer is in
        // that state.
        List<AttachMoney> list = dao.queryForEq(AttachMoney.COL_NAME_STATE, new SelectArg(getParams()));
        return new AsyncDbHandler.CommonResponse<>(list, list.size(), null);
    }
}
