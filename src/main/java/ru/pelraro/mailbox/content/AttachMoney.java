/*
 * A money transfer row tied to its message content, with the account, transaction id and state.
 * Only the database fills it, because there are no constructors or setters and only the implicit
 * no-argument constructor exists.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A money transfer attached to a message; it is cancelled through its transaction id.
 */
@DatabaseTable(tableName = AttachMoney.TABLE_NAME)
public class AttachMoney implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "attach_money";
    /**
     * Public so other code can name the state column, for example when querying rows by state.
     */
    public static final String COL_NAME_STATE = "state";
    /**
     * Public so other code can name the transaction id column, the value a cancellation uses.
     */
    public static final String COL_NAME_TRANSACTION_ID = "transaction_id";

    /**
     * Where the transfer stands as far as this app knows.
     */
    public enum State {
        TO_CANCEL, CANCELED
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = Attach.COL_NAME_MESSAGE_CONTENT, foreign = true)
    private MailMessageContent mMessageContent;
    @DatabaseField(columnName = "account")
    private String mAccount;
    @DatabaseField(columnName = COL_NAME_TRANSACTION_ID)
    private String mTransactionId;
    /**
     * Null for a row stored without a state, so code reading it must not assume TO_CANCEL or
     * CANCELED.
     */
    @DatabaseField(columnName = COL_NAME_STATE)
    private State mState;

    public String getAccount() {
        return mAccount;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public State getState() {
        return mState;
    }
}
