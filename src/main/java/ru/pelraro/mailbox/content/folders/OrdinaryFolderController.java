/*
 * Controls a plain folder list that holds only MailMessage items. The constructor builds an
 * OrdinaryMessagesAdapter, wraps it in a banners wrapper with a plate adapter and hands both to
 * setAdapters from MailItemsController. One MailboxDispatcher feeds both the messages adapter and
 * the meta-threads adapter. Click names, list events and header info are all built for single
 * messages.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.fragments.adapter.BannerPlacement;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.DefaultStrategy;
import ru.pelraro.fragments.adapter.OrdinaryMessagesAdapter;
import ru.pelraro.fragments.adapter.OutboxStrategy;
import ru.pelraro.fragments.adapter.PlateAdapter;
import ru.pelraro.fragments.adapter.PlateController;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.MailboxObserver;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.utils.Locator;

public class OrdinaryFolderController extends MailItemsController<MailMessage, Long> {

	private final OrdinaryMessagesAdapter mAdapter;
    /**
     * Kept in a field because it serves both as the builder's adapter and as the plate
     * controller's callback and adapter.
     */
    private PlateAdapter mPlateAdapter;

    @SuppressWarnings("unchecked")
	public OrdinaryFolderController(FragmentActivity activity, MailItemsFragment fragment, SwipeRefreshLayout swipeRefresh,
                                    MailboxContext mailboxContext, OnRefreshControllerCallback<MailItemsHolder<MailMessage>> senderCallback, EditModeController editModeController,
                                    MailBoxFolder folder, ControllerDelegate controllerDelegate, Activity parentActivity) {
            // The FragmentActivity is passed as the base context, while parentActivity is used
            // only for the banners adapter.
            super(fragment, swipeRefresh, senderCallback, ControllerKind.forFolder(), editModeController, folder.getId(), controllerDelegate, activity);
            MailboxDispatcher dispatcher = new MailboxDispatcher(mailboxContext);
            mAdapter = new OrdinaryMessagesAdapter(getContext(), dispatcher);
            BannersAdapterWrapper wrapper = createBannersAdapterWrapper(mAdapter, activity, folder.getId(), parentActivity);
            setAdapters(mAdapter, wrapper);
            getMetaThreadsAdapter().setDispatcher(dispatcher);
            // Both adapters observe the one dispatcher, so mailbox changes reach the messages and
            // the meta-thread rows alike.
            dispatcher.setObservers(Arrays.asList(new MailboxObserver[]{mAdapter, getMetaThreadsAdapter()}));
    }

    private BannersAdapterWrapper createBannersAdapterWrapper(OrdinaryMessagesAdapter mailMessagesAdapter,
                                                              FragmentActivity activity, long folderId, Activity parentActivity) {
        mPlateAdapter = new PlateAdapter((activity));
        BannersAdapterWrapper.Builder builder = new BannersAdapterWrapper.Builder(mPlateAdapter);
        builder.addPlacement(new BannerPlacement(0, 0));
        DefaultStrategy strategy;
        // An outbox folder id picks the OutboxStrategy; any other folder id picks the
        // DefaultStrategy.
        if (MailBoxFolder.isOutbox(folderId)) {
            strategy = new OutboxStrategy();
        } else {
            strategy = new DefaultStrategy();
        }
        // Unlike CommonFolderController, no custom id converter is passed and no banner loading is
        // started here.
        final BannersAdapterWrapper wrapper = new BannersAdapterWrapper(mailMessagesAdapter, new BannersAdapter(getContext(), parentActivity),
                                        getMetaThreadsAdapter(), strategy, builder);
        // The plate adapter is wired only when the wrapper has a plate controller; the cast needs
        // PlateAdapter to implement PlateController.Callback.
        if (wrapper.getPlateController() != null) {
            wrapper.getPlateController().setPlateCallback((PlateController.Callback) mPlateAdapter);
            wrapper.getPlateController().setPlateAdapter(mPlateAdapter);
        }
        return wrapper;
    }

    @Override
	public String getMailItemClickName() {
		// Click name for this list, distinct from "CommonMailClick" and "ThreadMailClick".
		return "MailClick";
	}

    @Override
    protected MailItemsEvent<MailMessage, Long, ?> obtainItemsEvent(MailItemsFragment fragment, Long aLong) {
        return Locator.from(getContext()).locate(EventFactory.class).launchMessageListEvent(fragment, aLong, true);
    }

    @Override
	public BaseMailMessagesAdapter<MailMessage, ?> getMailsAdapter() {
		return mAdapter;
	}

	@Override
	public HeaderInfo getHeaderInfoFromItem(MailMessage mailItem) {
		// Every item is a MailMessage, so header info comes straight from the message with no null
		// case.
		return HeaderInfoBuilder.createFromMessage(mailItem);
	}
}
