/*
 * Moves the mails a Selection picks into another folder, or deletes them when the target is -1, as
 * the hooks EditMessages calls. editMessages changes or removes the MailMessage rows, and
 * getFolderAfter reports the same target for each mail. editRepresentations drops the matching
 * thread rows in both cases.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Moves stored mails into a folder; folder -1 removes them. The threads' rows leave the folder they were listed
 * in, until the server lists them in the new one.
 */
public class MoveMessages extends EditMessages {

    /**
     * Target folder id; -1 means delete rather than move.
     */
    private final long mFolderTo;

    public MoveMessages(Context context, Selection selection, long folderTo) {
        super(context, selection);
        mFolderTo = folderTo;
    }

    @Override
    protected void editMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        // -1 is a marker: the rows are removed instead of being given folder -1.
        if (mFolderTo == -1L) {
            DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
            select(delete.where());
            delete.delete();
        } else {
            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            // The folder is bound as a query parameter; the inherited select then limits the
            // update to the selection's rows.
            update.updateColumnValue(MailMessage.COL_NAME_FOLDER, new SelectArg(mFolderTo));
            select(update.where());
            update.update();
        }
    }

    /**
     * The answer ignores the mail, so every mail reports the same target, -1 included.
     */
    @Override
    protected long getFolderAfter(MailMessage mail) {
        return mFolderTo;
    }

    @Override
    protected void editRepresentations(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // Thread rows are deleted on a move too, so none stays listed under the old folder.
        DeleteBuilder<MailThreadRepresentation, Integer> delete = dao.deleteBuilder();
        selectRepresentations(delete.where());
        delete.delete();
    }
}
