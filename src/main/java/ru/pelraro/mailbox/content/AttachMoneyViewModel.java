package ru.pelraro.mailbox.content;

/**
 * A money transfer as the attachments list shows it.
 */
public interface AttachMoneyViewModel {

    /**
     * The transfer's transaction id.
     */
    String getId();

    /**
     * Whether the transfer with this transaction id has been cancelled.
     */
    boolean isCanceled();
}
