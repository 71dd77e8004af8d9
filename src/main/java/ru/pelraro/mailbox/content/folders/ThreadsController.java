/*
 * Shows a folder as a list of conversation threads. The constructor creates one MailboxDispatcher
 * over the mailbox context and shares it between a ThreadsAdapter and the meta-threads adapter,
 * both of which it also observes. The threads adapter is wrapped together with a PlateAdapter and
 * a BannersAdapter in a BannersAdapterWrapper, and the pair is handed to the base class via
 * setAdapters. Items load through EventFactory's representation-list event, keyed by the folder id
 * given to the superclass, and each thread becomes a HeaderInfo through HeaderInfoBuilder.
 */
package ru.pelraro.mailbox.content.folders;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.fragments.adapter.holder.AdapterViewHolder;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.EndlessItem;
import ru.pelraro.fragments.adapter.BannerPlacement;
import ru.pelraro.fragments.adapter.PlateAdapter;
import ru.pelraro.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.fragments.adapter.ThreadsAdapter;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.mailbox.MailboxObserver;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.utils.Locator;

public class ThreadsController extends MailItemsController<MailThreadRepresentation, Long> {

    private final ThreadsAdapter mAdapter;
    private PlateAdapter mPlateAdapter;

    public ThreadsController(MailItemsFragment fragment, SwipeRefreshLayout swipeRefreshLayout, MailboxContext viewPresenter,
                             BaseMessagesController.OnRefreshControllerCallback<MailItemsHolder<MailThreadRepresentation>> listener,
                             EditModeController editModeController, MailBoxFolder folder, ControllerDelegate controllerListener) {
        // The folder id becomes the controller's key (the Long type argument), which later comes
        // back as the id in obtainItemsEvent.
        super(fragment, swipeRefreshLayout, listener, ControllerKind.forFolder(), editModeController, folder.getId(), controllerListener, fragment.getActivity());
        // One dispatcher serves both adapters, so an action dispatched from either reaches both
        // observers registered at the end of the constructor.
        MailboxDispatcher dispatcher = new MailboxDispatcher(viewPresenter);
        mAdapter = new ThreadsAdapter(getContext(), dispatcher);
        mPlateAdapter = new PlateAdapter(fragment.getActivity());
        BannersAdapterWrapper.Builder builder = new BannersAdapterWrapper.Builder(mPlateAdapter);
        // This single placement is the only one the builder gets before it goes to the wrapper.
        builder.addPlacement(new BannerPlacement(0, 0));
        BannersAdapter bannersAdapter = new BannersAdapter(getContext(), fragment.getActivity());
        BannersAdapterWrapper pagerAdapter = new BannersAdapterWrapper(mAdapter, getThreadsAdapterDecorator(mAdapter), bannersAdapter, getMetaThreadsAdapter(), builder);
        // The wrapper may expose no endless item, and listeners are only attached when it does.
        if (pagerAdapter.getEndlessItem() != null) {
            pagerAdapter.getEndlessItem().addListener((EndlessItem.Listener) mPlateAdapter);
            pagerAdapter.getEndlessItem().addListener(mPlateAdapter);
        }
        // The plain adapter and its banner-wrapped version are registered together;
        // getMailsAdapter returns only the plain one.
        setAdapters(mAdapter, pagerAdapter);
        getMetaThreadsAdapter().setDispatcher(dispatcher);
        // Observers are set last, after the meta-threads adapter has received the same dispatcher.
        dispatcher.setObservers(Arrays.asList(new MailboxObserver[]{mAdapter, getMetaThreadsAdapter()}));
    }

    @Override
    public String getMailItemClickName() {
        return "ThreadClick";
    }

    /**
     * Gives the wrapper a string id per row: the last message id of the thread at that position,
     * read back through the adapter the converter was built with.
     */
    private StrategyPositionConverter.CustomIdConverter getThreadsAdapterDecorator(ThreadsAdapter threadsAdapter) {
        return new StrategyPositionConverter.CustomIdConverter<AdapterViewHolder, String>(threadsAdapter) {
            @Override
            public String getCustomId(int position) {
                ThreadsAdapter adapter = (ThreadsAdapter) getAdapter();
                return ((MailThreadRepresentation) adapter.getListItem(position)).getLastMessageId();
            }
        };
    }

    @Override
    public HeaderInfo getHeaderInfoFromItem(MailThreadRepresentation item) {
        return HeaderInfoBuilder.createFromRepresentation(item);
    }

    @Override
    public BaseMailMessagesAdapter<MailThreadRepresentation, ?> getMailsAdapter() {
        return mAdapter;
    }

    @Override
    protected MailItemsEvent<MailThreadRepresentation, Long, ?> obtainItemsEvent(MailItemsFragment fragment, Long id) {
        return Locator.from(getContext()).locate(EventFactory.class)
                .launchRepresentationListEvent(fragment, id);
    }
}
