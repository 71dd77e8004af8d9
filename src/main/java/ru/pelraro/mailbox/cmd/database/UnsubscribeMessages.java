/*
 * Clears the newsletter flag on the mails a Selection picks and on their thread rows, as the two
 * hooks EditMessages calls.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * After unsubscribing, the stored mails (and threads' rows) no longer count as newsletters, so they offer no
 * unsubscribing again.
 */
public class UnsubscribeMessages extends EditMessages {

    public UnsubscribeMessages(Context context, Selection selection) {
        super(context, selection);
    }

    @Override
    protected void editMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        // The column name "is_newsletter" is written out here; false is bound as a parameter. The
        // inherited select limits the update to the selected mails.
        update.updateColumnValue("is_newsletter", new SelectArg(false));
        select(update.where());
        update.update();
    }

    @Override
    protected void editRepresentations(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // The thread rows get the same flag through selectRepresentations, so the list and the
        // open mail agree.
        UpdateBuilder<MailThreadRepresentation, Integer> update = dao.updateBuilder();
        update.updateColumnValue("is_newsletter", new SelectArg(false));
        selectRepresentations(update.where());
        update.update();
    }
}
