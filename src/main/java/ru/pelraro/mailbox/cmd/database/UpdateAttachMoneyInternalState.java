package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.content.AttachMoney;

/**
 * Sets the state the app keeps for a money transfer (e.g. cancelled once the server cancelled it).
 */
public class UpdateAttachMoneyInternalState extends UpdateAttachMoney<AttachMoney.State> {

    public UpdateAttachMoneyInternalState(Context context, Params<AttachMoney.State> params) {
        super(context, params);
    }

    @Override
    protected String getColumnName() {
        // This is the same column SelectAttachMoneyByState matches on.
        return AttachMoney.COL_NAME_STATE;
    }
}
