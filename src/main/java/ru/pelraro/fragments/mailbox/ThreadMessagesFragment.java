/*
 * Shows one thread's mails through a ThreadMessagesController, which owns the mails and header
 * adapters, the edit-mode controller and the event receiver that this fragment hands out.
 * onCreateView inflates the root. onActivityCreated needs that root to create the controller, to
 * hook up item taps and pull-to-refresh, and to post a LoadRepresentationEvent whose callbacks
 * update the header adapter. onDestroyView destroys the controller. The controller therefore
 * exists only between these two calls.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.SingleFactoryAdapter;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.event.LoadRepresentationEvent;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.folders.ThreadMessagesController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;

/**
 * The mails of one thread (the representation its activity was opened with, extra "thread_representation")
 * under the thread's header, on {@link ThreadMessagesController}; the header follows the stored representation and
 * the thread's count ({@link LoadRepresentationEvent}). A tapped mail opens in the thread reader that its header
 * names.
 */
public class ThreadMessagesFragment extends MailItemsFragment<MailItemsEventReceiver<?>> implements ControllerDelegate,
        BaseMessagesController.OnRefreshControllerCallback<MailItemsHolder<MailMessage>>, LoadRepresentationEvent.Receiver {

    /**
     * Set in onCreateView and used afterwards to find views and to host snackbars.
     */
    private View root;
    private ThreadMessagesController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.mail_list_screen, container, false);
        ((RecyclerView) root.findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(getActivity()));
        // The parent's returned view is ignored; this fragment returns its own inflated root
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The representation both seeds the controller and supplies the folder and thread ids for
        // the load event below.
        MailThreadRepresentation representation = getActivity().getIntent().getParcelableExtra("thread_representation");
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        controller = new ThreadMessagesController(this, swipeRefresh, this,
                CommonDataManager.from(getActivity()).getMailboxContext(), new MailsEditModeController(this), representation, this);
        // Selection changes in the mail list are routed to the edit-mode controller that was
        // passed to the controller.
        controller.getMailsAdapter().setSelectionChangeListener(controller.getEditModeController());
        ((SingleFactoryAdapter<MailMessage, ?>) controller.getMailsAdapter()).setOnItemOpenListener(
                new SingleFactoryAdapter.OnItemOpenListener<MailMessage>() {
                    @Override
                    public void onItemOpened(MailMessage item) {
                        // The intent comes from the header info the controller derives from the
                        // tapped mail. RequestCode.READ_MAIL is the code under which the reader's
                        // result returns.
                        startActivityForCode(controller.getHeaderInfoFromItem(item).getViewActivityIntent(getActivity()),
                                RequestCode.READ_MAIL);
                    }
                });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is handed entirely to the controller.
                controller.onRefresh();
            }
        });
        // Runs only after the adapter listeners and the refresh listener are set.
        controller.onControllerApplied();
        // The receiver is this fragment, so onRepresentationUpdated and
        // onMessagesInThreadCountUpdated are called here and feed the header adapter.
        postEvent(new LoadRepresentationEvent<>(this, new LoadRepresentationEvent.Params(representation.getFolderId(),
                representation.getMailThreadId())));
    }

    @Override
    public void onRepresentationUpdated(MailThreadRepresentation item) {
        controller.getHeaderAdapter().setRepresentation(item);
    }

    @Override
    public void onMessagesInThreadCountUpdated(int count) {
        controller.getHeaderAdapter().setMessagesCount(count);
    }

    @Override
    public void onDestroyView() {
        // The controller is told it will be recreated, then destroyed, and both happen before the
        // parent's view teardown.
        controller.onControllerWillBeRecreated();
        controller.destroy();
        super.onDestroyView();
    }

    @Override
    public MailItemsEventReceiver<?> getEventReceiver() {
        return controller.getReceiver();
    }

    @Override
    public MailItemsProvider getItemsProvider() {
        return controller.getMailsAdapter();
    }

    @Override
    public void onUpdateHeadersComplete(MailItemsHolder<MailMessage> headers) {
        // Replaces the mails adapter's items with the loaded headers' items.
        controller.getMailsAdapter().setItems(headers.getItems());
    }

    /**
     * The thread header takes its count from onMessagesInThreadCountUpdated, not from this
     * callback.
     */
    @Override
    public void onUpdateCounter(long newCount) {
    }

    @Override
    public View getSnackbarContainer() {
        // Snackbars attach to the whole inflated screen.
        return root;
    }

    /**
     * Edit-mode callbacks change nothing on this screen.
     */
    @Override
    public void onEditModeStarted() {
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onEditModeFinished() {
    }
}
