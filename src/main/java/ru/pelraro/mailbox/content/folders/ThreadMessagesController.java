/*
 * Controls the list of messages inside one mail thread, keyed by the thread id of the given
 * representation. The constructor builds a ThreadMessagesAdapter and a ThreadHeaderAdapter for
 * that representation, adds the header adapter to the banners wrapper, turns banners off and
 * passes the wrapper to setAdapters. Header info for each message is tagged with the thread id,
 * and the header adapter is exposed through getHeaderAdapter.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.BannerPlacement;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.fragments.adapter.ThreadHeaderAdapter;
import ru.pelraro.fragments.adapter.ThreadMessagesAdapter;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.utils.Locator;

public class ThreadMessagesController extends MailItemsController<MailMessage, String> {

	private final ThreadMessagesAdapter mAdapter;
    private final ThreadHeaderAdapter mHeaderAdapter;
	private final MailThreadRepresentation mRepresentation;

    @SuppressWarnings("unchecked")
	public ThreadMessagesController(MailItemsFragment fragment, SwipeRefreshLayout swipeRefresh, OnRefreshControllerCallback<MailItemsHolder<MailMessage>> senderCallback,
		MailboxContext mailboxContext, EditModeController editModeController,
		MailThreadRepresentation representation, ControllerDelegate controllerDelegate) {
            super(fragment, swipeRefresh, senderCallback, ControllerKind.forThread(), editModeController,
                    representation.getMailThreadId(), controllerDelegate, fragment.getActivity());
            // Kept for building header info, which needs the representation's thread id.
            mRepresentation = representation;
        // The cast requires the controller's context to implement AccessibilityErrorDelegate;
        // otherwise it throws ClassCastException.
        AccessCallBackHolder holder = new AccessCallBackHolder((AccessibilityErrorDelegate) getContext(), null);
        mAdapter = new ThreadMessagesAdapter(getContext(), mailboxContext, holder);
        mHeaderAdapter = new ThreadHeaderAdapter(getContext(), mRepresentation);
        BannersAdapterWrapper wrapper = createBannersAdapterWrapper(mAdapter, mHeaderAdapter, fragment.getActivity());
        setAdapters(mAdapter, wrapper);
	}

    private BannersAdapterWrapper createBannersAdapterWrapper(ThreadMessagesAdapter messagesAdapter,
                                                              final ThreadHeaderAdapter headerAdapter, Activity parentActivity) {
        // The header adapter takes the builder slot that the folder controllers give to a plate
        // adapter.
        BannersAdapterWrapper.Builder builder = new BannersAdapterWrapper.Builder(headerAdapter);
        BannersAdapterWrapper wrapper = new BannersAdapterWrapper(messagesAdapter, new BannersAdapter(getContext(), parentActivity),
                getMetaThreadsAdapter(), builder);
        // The header rows get their custom ids from the header adapter's own getItemId, so a
        // header row at position p gets getItemId(p).
        wrapper.addAdapter(3, new StrategyPositionConverter.CustomIdConverter(headerAdapter) {
            @Override
            public Long getCustomId(int position) {
                return headerAdapter.getItemId(position);
            }
        }, new BannerPlacement(0, 0));
        // Banners are switched off for thread lists as soon as the wrapper is built.
        wrapper.disableBanners();
        return wrapper;
    }

	@Override
	public String getMailItemClickName() {
		return "ThreadMailClick";
	}

    @Override
    protected MailItemsEvent<MailMessage, String, ?> obtainItemsEvent(MailItemsFragment fragment, String s) {
        // The event is keyed by the thread id string, not by a folder id.
        return Locator.from(getContext()).locate(EventFactory.class).launchMessageListInThreadEvent(fragment, s);
    }

    @Override
	public BaseMailMessagesAdapter<MailMessage, ?> getMailsAdapter() {
		return mAdapter;
	}

	@Override
	public HeaderInfo getHeaderInfoFromItem(MailMessage mailItem) {
		// Header info from the message is wrapped with the representation's thread id, so a
		// message in thread T carries T.
		return HeaderInfoBuilder.wrapWithThreadId(HeaderInfoBuilder.createFromMessage(mailItem), mRepresentation.getMailThreadId());
	}

    /**
     * Exposes the header adapter built in the constructor so callers can reach the thread header
     * rows.
     */
    public ThreadHeaderAdapter getHeaderAdapter() {
        return mHeaderAdapter;
    }
}
