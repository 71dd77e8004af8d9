/*
 * Shows the results of one search in a swipe-to-refresh list, with an empty-state view for when
 * nothing is found. onCreateView inflates the layout and gives the list its layout manager.
 * onActivityCreated builds the SearchController from the search argument, wires item opening and
 * pull-to-refresh, then applies the controller. New results arrive through
 * onUpdateHeadersComplete, which fills the adapter and rechecks the empty state; the controller
 * rechecks it too whenever a refresh stops. The controller is null until onActivityCreated runs,
 * so getEventReceiver, getItemsProvider and onDestroyView all depend on that order.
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
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.folders.SearchController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The search screen's list: the mails that one search finds, or a notice that it found none. A tapped hit opens in
 * the search reader, which stays on that hit.
 */
public class SearchMailsFragment extends MailItemsFragment<MailItemsEventReceiver<?>> implements ControllerDelegate,
        BaseMessagesController.OnRefreshControllerCallback<MailItemsHolder<MailMessage>> {

    /**
     * What the search given to the screen looks for.
     */
    public enum SearchType {
        /**
         * FROM is the only search type.
         */
        FROM
    }

    private static final String EXTRA_SEARCH = "extra_search";

    private View root;
    private SearchController controller;

    public static SearchMailsFragment newInstance(MailboxSearch search) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_SEARCH, search);
        SearchMailsFragment fragment = new SearchMailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept for the later swipe_refresh and empty_state lookups and as the
        // snackbar container.
        root = inflater.inflate(R.layout.search_mails_fragment, container, false);
        ((RecyclerView) root.findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(getActivity()));
        // The base class's view is discarded; the search layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        // The anonymous subclass differs from SearchController only in its stopRefresh override.
        controller = new SearchController(this, swipeRefresh, this,
                CommonDataManager.from(getActivity()).getMailboxContext(),
                getArguments().<MailboxSearch>getParcelable(EXTRA_SEARCH), new MailsEditModeController(this), this) {
            /**
             * A search that has ended may have found nothing.
             */
            @Override
            public void stopRefresh() {
                // The controller's own stop handling runs first, then the empty-state check runs
                // each time a refresh ends.
                super.stopRefresh();
                showNothingFound();
            }
        };
        ((SingleFactoryAdapter<MailMessage, ?>) controller.getMailsAdapter()).setOnItemOpenListener(new SingleFactoryAdapter.OnItemOpenListener<MailMessage>() {
            @Override
            public void onItemOpened(MailMessage item) {
                // Opens the tapped result's view activity, using the intent built from its header.
                startActivity(controller.getHeaderInfoFromItem(item).getViewActivityIntent(getActivity()));
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.onRefresh();
            }
        });
        // The controller is applied last, after the item and refresh listeners are attached.
        controller.onControllerApplied();
    }

    @Override
    public void onDestroyView() {
        // The controller is told it will be recreated, then destroyed, both before the base class
        // tears the view down.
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
        // The items are set before the check so the check counts the new list.
        controller.getMailsAdapter().setItems(headers.getItems());
        showNothingFound();
    }

    private void showNothingFound() {
        // For example, 0 items while not refreshing shows the notice; 0 items while refreshing
        // hides it until the search ends; 3 items hides it.
        boolean nothingFound = controller.getMailsAdapter().getItemCount() == 0
                && !((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh)).isRefreshing();
        root.findViewById(R.id.empty_state).setVisibility(nothingFound ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateCounter(long newCount) {
    }

    @Override
    public View getSnackbarContainer() {
        // Snackbars attach to the whole search layout.
        return root;
    }

    @Override
    public void onEditModeStarted() {
    }

    @Override
    public void onEditModeFinished() {
    }

    @Override
    public void onSelectionChanged() {
    }
}
