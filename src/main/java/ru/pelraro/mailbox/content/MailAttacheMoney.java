/*
 * Keeps a money attachment's transaction id and whether its state was CANCELED when this was
 * built; later changes to the attachment's state do not reach it.
 */
package ru.pelraro.mailbox.content;

/**
 * The view model of a message's money transfer.
 */
public class MailAttacheMoney implements AttachMoneyViewModel {

    private final String mId;
    private final boolean mCanceled;

    public MailAttacheMoney(AttachMoney attachMoney) {
        mId = attachMoney.getTransactionId();
        mCanceled = attachMoney.getState() == AttachMoney.State.CANCELED;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }
}
