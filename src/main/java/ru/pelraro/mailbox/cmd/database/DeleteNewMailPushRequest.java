/*
 * Deletes NewMailPush rows that match a Where and reports which rows were removed. The Dao and
 * Where are mirrored into a DaoQueryHelper, which queries the matching rows before the
 * DeleteBuilder runs. The response therefore carries both the deleted objects and the delete
 * count.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.DaoQueryHelper;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.util.push.NewMailPush;

public final class DeleteNewMailPushRequest extends DatabaseRequest<NewMailPush, String, DeleteBuilder<NewMailPush, String>> {

    private final DaoQueryHelper queryHelper = new DaoQueryHelper();

    @Override
    protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeBuilder(DeleteBuilder<NewMailPush, String> builder) throws SQLException {
        return executeDelete(builder);
    }

    @Override
    protected DeleteBuilder<NewMailPush, String> createBuilder() {
        return createDeleteBuilder();
    }

    protected DeleteBuilder<NewMailPush, String> createDeleteBuilder() {
        return getDao().deleteBuilder();
    }

    @Override
    public DatabaseRequest<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setWhere(Where<NewMailPush, String> where) {
        // These overrides keep the helper and the base request on the same Where and Dao. If only
        // one side were set, the reported list and the actual delete could disagree.
        queryHelper.setWhere(where);
        return super.setWhere(where);
    }

    @Override
    public DatabaseRequest<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setDao(Dao<NewMailPush, String> dao) {
        queryHelper.setDao(dao);
        return super.setDao(dao);
    }

    protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeDelete(DeleteBuilder<NewMailPush, String> builder) throws SQLException {
        // The select must run before the delete, or the rows would already be gone. A null list
        // becomes an empty one.
        List<NewMailPush> pushesList = queryHelper.executeQuery().getList();
        List<NewMailPush> objects = pushesList != null ? pushesList : Collections.<NewMailPush>emptyList();
        return new AsyncDbHandler.CommonResponse<NewMailPush, String>(objects, getDao().delete(builder.prepare()), null);
    }
}
