/*
 * Applies a mark operation to a selection of stored mails and to the matching thread
 * representation rows. The operation picks the column (is_flagged for FLAG_SET and FLAG_UNSET,
 * is_new for any other) and the boolean written. Each edit override runs one bound UPDATE whose
 * rows come from the inherited selection helpers.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Sets or clears the flag or the unread mark of stored mails and of the threads' rows.
 */
public class MarkMessages extends EditMessages {

    private final MarkOperation mOperation;

    public MarkMessages(Context context, Selection selection, MarkOperation operation) {
        super(context, selection);
        mOperation = operation;
    }

    private String getColumn() {
        return mOperation == MarkOperation.FLAG_SET || mOperation == MarkOperation.FLAG_UNSET ? "is_flagged" : "is_new";
    }

    /**
     * True only for FLAG_SET and UNREAD_SET; FLAG_UNSET therefore writes false to is_flagged, and
     * any other operation writes false to is_new.
     */
    private boolean getValue() {
        return mOperation == MarkOperation.FLAG_SET || mOperation == MarkOperation.UNREAD_SET;
    }

    @Override
    protected void editMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        update.updateColumnValue(getColumn(), new SelectArg(getValue()));
        select(update.where());
        update.update();
    }

    /**
     * When the operation writes is_new, the mail's unread state afterwards is the written value; a
     * flag operation leaves it as the mail currently has it.
     */
    @Override
    protected boolean isUnreadAfter(MailMessage mail) {
        return "is_new".equals(getColumn()) ? getValue() : mail.isUnread();
    }

    @Override
    protected void editRepresentations(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // The same column and value as the mail update, so the thread rows of the selection carry
        // the same mark as their mails.
        UpdateBuilder<MailThreadRepresentation, Integer> update = dao.updateBuilder();
        update.updateColumnValue(getColumn(), new SelectArg(getValue()));
        selectRepresentations(update.where());
        update.update();
    }
}
