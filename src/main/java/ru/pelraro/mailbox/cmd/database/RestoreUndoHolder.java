/*
 * Writes back every entry of an UndoHolder inside one transaction. Each entry restores its rows
 * through the DAO of its own entity class. The answer counts entries, not rows.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Undoes a database edit: writes back, in one transaction, the rows the edit saved before it changed them.
 */
public class RestoreUndoHolder extends DatabaseCommand<UndoHolder, MailMessage, Integer> {

    public RestoreUndoHolder(Context context, UndoHolder undoHolder) {
        super(context, MailMessage.class, undoHolder);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        // The transaction makes the restore all-or-nothing: an SQLException from any entry rolls
        // back the entries written before it.
        return TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<AsyncDbHandler.CommonResponse<MailMessage, Integer>>() {
                    @Override
                    public AsyncDbHandler.CommonResponse<MailMessage, Integer> call() throws SQLException {
                        // Entries may belong to different tables; each one picks its own DAO in
                        // restore.
                        for (UndoableBaseDialog<?, ?> entry : getParams().getEntries()) {
                            restore(entry);
                        }
                        // The count is the number of entries, so one entry holding ten rows counts
                        // as 1.
                        return new AsyncDbHandler.CommonResponse<>(getParams().getEntries().size());
                    }
                });
    }

    /**
     * The generic helper captures the entry's entity type V, so the DAO looked up for its class
     * fits entry.restore; the wildcard loop variable could not be passed directly.
     */
    private <V> void restore(UndoableBaseDialog<V, ?> entry) throws SQLException {
        entry.restore(getDao(entry.getEntityClass()));
    }
}
