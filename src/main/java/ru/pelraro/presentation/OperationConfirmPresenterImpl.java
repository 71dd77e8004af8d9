/*
 * Presenter for confirming an edit operation on selected mails and threads. loadConfirmationData
 * posts two events through the EventAccessor, one loading sender names and one counting messages
 * and threads. onConfirm posts an event that executes the operation and optionally removes spam
 * messages. Each event is a static nested PresenterAccessEvent that keeps the presenter as its
 * owner. Its access() runs the data manager request, and its getCallHandler maps listener
 * callbacks onto the presenter's private methods, which forward to the View.
 */
package ru.pelraro.presentation;

import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.AccessorFactory;
import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.PresenterAccessEvent;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.EditOperation;

public class OperationConfirmPresenterImpl implements AccessorFactory, OperationConfirmPresenter {

    private final OperationConfirmPresenter.View view;
    private final EditOperation operation;
    private final EventAccessor accessHandler;
    private final AccessibilityErrorDelegate errorDelegate;
    /**
     * Passed both to the count request and to spam removal, so both apply the same newsletters
     * restriction.
     */
    private final boolean newslettersOnly;
    private final CommonDataManager dataManager;

    public OperationConfirmPresenterImpl(CommonDataManager dataManager, OperationConfirmPresenter.View view,
                                         EditOperation operation, EventAccessor accessHandler,
                                         AccessibilityErrorDelegate errorDelegate, boolean newslettersOnly) {
        this.dataManager = dataManager;
        this.view = view;
        this.operation = operation;
        this.accessHandler = accessHandler;
        this.errorDelegate = errorDelegate;
        this.newslettersOnly = newslettersOnly;
    }

    /**
     * createDelegate and getAccessor satisfy AccessorFactory by returning the error delegate and
     * accessor given to the constructor.
     */
    @Override
    public AccessibilityErrorDelegate createDelegate() {
        return errorDelegate;
    }

    @Override
    public EventAccessor getAccessor() {
        return accessHandler;
    }

    private CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void loadConfirmationData() {
        // Sender names and counts are separate events. Each reports to the view through its own
        // success or failure path, so one can fail while the other shows data.
        accessHandler.postEvent(new GetSenderNamesEvent(this, operation.getEditorFactory()));
        accessHandler.postEvent(new CountMessagesEvent(this, operation.getEditorFactory(), newslettersOnly));
    }

    private void showSenderNames(String[] senderNames) {
        view.showSenderNames(senderNames);
    }

    private void showSenderNamesError() {
        view.showSenderNamesError();
    }

    private void showMessagesCount(int messagesCount, int threadsCount) {
        view.showMessagesCount(messagesCount, threadsCount);
    }

    private void showMessagesCountError() {
        view.showMessagesCountError();
    }

    @Override
    public void onConfirm(boolean spamMails) {
        // The operation goes through an event. Spam removal, when requested, is called directly on
        // the data manager with the same mail and thread ids from the editor factory.
        accessHandler.postEvent(new EditOperationEvent(this, operation));
        if (spamMails) {
            getDataManager().removeSpamMessages(operation.getEditorFactory().getMailsIds(),
                    operation.getEditorFactory().getThreadsIds(), newslettersOnly);
        }
    }

    @Override
    public void onCancel() {
        // Cancel only closes the view; nothing is posted to the data manager.
        view.close();
    }

    private void notifyOperationCompleted() {
        view.onOperationCompleted();
    }

    /**
     * Static, so the event holds no implicit reference to the presenter. It reaches the presenter
     * only through the owner given to super and read with getOwnerOrThrow.
     */
    private static class CountMessagesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.MessagesCountLoadListener> {
        private static final long serialVersionUID = 4174572970421544716L;
        private final boolean mIsNewslettersOnly;
        private final EditorFactory mEditorFactory;

        private CountMessagesEvent(OperationConfirmPresenterImpl presenter, EditorFactory editorFactory,
                                   boolean isNewslettersOnly) {
            super(presenter);
            mIsNewslettersOnly = isNewslettersOnly;
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The event itself is passed where a MessagesCountLoadListener is expected.
            getOwnerOrThrow().getDataManager().getMessagesCount(accessCallBackHolder,
                    mEditorFactory.getMailsIds(),
                    mEditorFactory.getThreadsIds(),
                    mIsNewslettersOnly,
                    this
            );
        }

        @NonNull
        @Override
        protected DataManager.MessagesCountLoadListener getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new DataManager.MessagesCountLoadListener() {
                @Override
                public void onMessagesCountLoaded(int messagesCount, int threadsCount) {
                    presenter.showMessagesCount(messagesCount, threadsCount);
                }

                @Override
                public void onMessagesCountLoadFailed() {
                    presenter.showMessagesCountError();
                }
            };
        }
    }

    private static class GetSenderNamesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.SenderNamesLoadListener> {

        private static final long serialVersionUID = 4174572970421544716L;
        private final EditorFactory mEditorFactory;

        private GetSenderNamesEvent(OperationConfirmPresenterImpl presenter, EditorFactory editorFactory) {
            super(presenter);
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Same pattern as the count event, but without the newsletters flag.
            getOwnerOrThrow().getDataManager().getSenderNamesByIds(accessCallBackHolder,
                    mEditorFactory.getMailsIds(),
                    mEditorFactory.getThreadsIds(),
                    this
            );
        }

        @NonNull
        @Override
        protected DataManager.SenderNamesLoadListener getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new DataManager.SenderNamesLoadListener() {
                @Override
                public void onSenderNamesLoaded(String[] senderNames) {
                    presenter.showSenderNames(senderNames);
                }

                @Override
                public void onSenderNamesLoadFailed() {
                    presenter.showSenderNamesError();
                }
            };
        }
    }

    private static class EditOperationEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 4174572970421544716L;
        private final EditOperation mOperation;

        private EditOperationEvent(OperationConfirmPresenterImpl presenter, EditOperation operation) {
            super(presenter);
            mOperation = operation;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The operation executes itself against the owner's data manager, with this event as
            // its completion listener.
            mOperation.execute(getOwnerOrThrow().getDataManager(), this, accessCallBackHolder);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            // Completion is forwarded to the view's onOperationCompleted through
            // notifyOperationCompleted.
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    presenter.notifyOperationCompleted();
                }
            };
        }
    }
}
