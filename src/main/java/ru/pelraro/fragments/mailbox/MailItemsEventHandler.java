/*
 * Turns mail-list events from the data layer into UI changes made through the controller. Refresh
 * outcomes set the activation indicator and error display on the list decoration and the retry
 * flag on the endless adapter. Refresh start and stop drive the controller's refresh state, and
 * stopping also ends two performance traces. Loaded headers go to the controller callback, and the
 * unseen counter is shown with meta-threads added. The handler keeps no state besides the
 * controller reference, so every call acts on the controller's current objects.
 */
package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.AdapterWrapper;
import ru.pelraro.fragments.adapter.EndlessItem;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.log.Log;

/**
 * T and V follow the controller's type parameters: V is the header payload passed on to the
 * callback in onUpdateHeadersLoaded.
 */
public class MailItemsEventHandler<T extends MailListItem<?>, V> implements MailItemsEventReceiver<V>, Refreshable {

    private static final Log log = Log.getLog(MailItemsEventHandler.class);

    private final BaseMessagesController<T, V, ?> controller;

    public MailItemsEventHandler(BaseMessagesController<T, V, ?> controller) {
        this.controller = controller;
    }

    @Override
    public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
        // Each outcome sets three things together: the activation indicator, which is on only for
        // IMAP activation; the error display; and retry, which is enabled only for
        // ERROR_CAN_RETRY. A value with no case here leaves all three unchanged.
        switch (refreshResult) {
            case SUCCESS:
                controller.getMailsDecor().setActivationInProgress(false);
                controller.getMailsDecor().hideError();
                controller.getEndlessAdapter().setRetryEnabled(false);
                break;
            case ERROR_CAN_RETRY:
                controller.getMailsDecor().setActivationInProgress(false);
                controller.getMailsDecor().showError();
                controller.getEndlessAdapter().setRetryEnabled(true);
                break;
            // A missing network uses its own error display and does not offer retry.
            case ERROR_NO_NETWORK:
                controller.getMailsDecor().setActivationInProgress(false);
                controller.getMailsDecor().showNoNetworkError();
                controller.getEndlessAdapter().setRetryEnabled(false);
                break;
            case ERROR_UNEXPECTED:
                controller.getMailsDecor().setActivationInProgress(false);
                controller.getMailsDecor().showError();
                controller.getEndlessAdapter().setRetryEnabled(false);
                break;
            case IMAP_ACTIVATION_IN_PROGRESS:
                controller.getMailsDecor().setActivationInProgress(true);
                controller.getMailsDecor().hideError();
                controller.getEndlessAdapter().setRetryEnabled(false);
                break;
        }
    }

    @Override
    public void onUpdateRefreshState(boolean isRefreshing) {
        if (isRefreshing) {
            controller.startRefresh();
        } else {
            // Both traces are stopped on every refresh stop. If a flow was never started, getting
            // its trace registers a fresh pair that stop then stops and drops at once. With
            // Firebase Performance off, the no-op trace is returned and nothing happens.
            controller.stopRefresh();
            PerformanceMonitor monitor = PerformanceMonitor.getInstance(controller.getContext());
            monitor.getPullToRefreshTrace().stop();
            monitor.getRegisterAccountTrace().stop();
        }
    }

    /**
     * A search asks its list to load again from the server once it may run.
     */
    @Override
    public void refresh() {
        controller.onRefresh();
    }

    @Override
    public void onRefreshFailed() {
        // The text comes from resources through the controller's context and is shown as an error
        // snackbar in the controller's snackbar holder.
        String errorMessage = controller.getContext().getString(R.string.checknew_completed_with_error);
        ErrorSnackbarBuilder.from(controller.getContext()).createSnackbar().withHolder(controller.getSnackbarHolder()).withMessage(errorMessage).show();
    }

    @Override
    public void onUpdateHeadersLoaded(V headers, int previousItemsCount) {
        // This is read before onUpdateHeadersComplete runs, so the check below uses the count from
        // before the callback.
        final int itemCount = controller.getMailsAdapter().getItemCount();
        controller.getCallback().onUpdateHeadersComplete(headers);
        // The endless item is reset only when the adapter is empty now but held items before. For
        // example, previousItemsCount 20 and itemCount 0 resets it, while 0 and 0 or 20 and 5 do
        // not.
        if (itemCount == 0 && previousItemsCount > 0) {
            resetEndlessAdapter();
        }
    }

    // Resets the endless item when the list had no items before the update
    private void resetEndlessAdapter() {
        // This requires the endless adapter to wrap an AdapterWrapper and its endless item to be
        // an EndlessItem; otherwise the casts throw ClassCastException. A null endless item is
        // skipped.
        EndlessItem endlessItem = (EndlessItem) ((AdapterWrapper) controller.getEndlessAdapter().getWrappedAdapter()).getEndlessItem();
        if (endlessItem != null) {
            endlessItem.reset();
        }
    }

    @Override
    public void onUpdateCounter(long unseen) {
        // The decoration shows cached meta-threads plus unseen mail, while the callback gets only
        // the unseen count. For example, 3 meta-threads and 10 unseen show 13 but pass 10.
        controller.getMailsDecor().setCounter(getIncomingMetaThreadCount() + unseen);
        controller.getCallback().onUpdateCounter(unseen);
    }

    @Override
    public void onUpdateKeepOnAppending(boolean isKeepOnAppending) {
        controller.getEndlessAdapter().setKeepOnAppending(isKeepOnAppending);
    }

    private int getIncomingMetaThreadCount() {
        // Meta-threads are counted only in an incoming folder; any other folder adds 0.
        return MailBoxFolder.isIncoming(controller.getDataManager().getCurrentFolderId()) ? controller.getDataManager().getMetaThreadManager().getMetaThreadsFromCache().size() : 0;
    }
}
