package ru.pelraro.presentation;

/**
 * The confirmation of a bulk edit: it loads what the view shows (the senders, how many mails), and runs the edit
 * once the user confirms.
 */
public interface OperationConfirmPresenter {

    /**
     * Results arrive through View's show methods, or through their error methods.
     */
    void loadConfirmationData();

    /**
     * The flag is passed along with the confirmation.
     */
    void onConfirm(boolean spamMails);

    void onCancel();

    /**
     * What the confirmation shows.
     */
    interface View {
        void showSenderNames(String[] senderNames);

        void showSenderNamesError();

        void showMessagesCount(int messagesCount, int threadsCount);

        void showMessagesCountError();

        void close();

        void onOperationCompleted();
    }
}
