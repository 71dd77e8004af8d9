/*
 * Shows the messages that match a MailboxSearch as a flat list. The search object serves as the
 * controller's key for the base class, as the argument to the search-messages event, and as extra
 * data mixed into each item's HeaderInfo. Loading starts in onControllerApplied, and only for a
 * non-empty search; an empty search just turns off endless appending. Subclasses can change the
 * banner wrapper and the search-activity flag used when headers are built.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsEventHandler;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.utils.Locator;

public class VirtualFolderController extends MailItemsController<MailMessage, MailboxSearch> {

    private final MailMessagesAdapter mAdapter;
    private final MailboxSearch mMailBoxSearch;

    public VirtualFolderController(MailItemsFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
                                   BaseMessagesController.OnRefreshControllerCallback<MailItemsHolder<MailMessage>> listener,
                                   MailboxContext viewPresenter, ControllerKind mailItemsProvider,
                                   MailboxSearch search,
                                   EditModeController editModeController, ControllerDelegate controllerListener) {
        super(fragment, swipeRefreshLayout, listener, mailItemsProvider,
                editModeController, search, controllerListener, fragment.getActivity());
        // Kept so that onControllerApplied can test for emptiness and getHeaderInfoFromItem can
        // add search info to headers.
        mMailBoxSearch = search;
        // The context must implement AccessibilityErrorDelegate, or this cast throws
        // ClassCastException; the holder's second argument is left null.
        AccessCallBackHolder callBackHolder = new AccessCallBackHolder(((AccessibilityErrorDelegate) getContext()), null);
        mAdapter = new MailMessagesAdapter(getContext(), viewPresenter, callBackHolder);
        // createBannersAdapterWrapper is overridable and runs inside the constructor, so an
        // override cannot rely on fields of its own subclass being set yet.
        setAdapters(mAdapter, createBannersAdapterWrapper(mAdapter, fragment.getActivity()));
    }

    /**
     * Uses the shorter wrapper constructor, which is given no custom id converter and no placement
     * builder.
     */
    protected BannersAdapterWrapper createBannersAdapterWrapper(MailMessagesAdapter adapters, Activity activity) {
        return new BannersAdapterWrapper(adapters, new BannersAdapter(getContext(), activity), getMetaThreadsAdapter());
    }

    @Override
    MailItemsEventReceiver<MailItemsHolder<MailMessage>> createHeadersEventReceiver() {
        // Replaces the base receiver with a MailItemsEventHandler bound to this controller.
        return new MailItemsEventHandler<>(this);
    }

    @Override
    public void onControllerApplied() {
        // Loading happens only when the search has a condition (text or sender). An empty search loads
        // nothing and turns off endless paging, so that no more pages are requested for it.
        if (!mMailBoxSearch.isEmpty()) {
            // The refresh is started before the base class handles being applied.
            startRefresh();
            super.onControllerApplied();
        } else {
            getEndlessAdapter().setKeepOnAppending(false);
        }
    }

    @Override
    public String getMailItemClickName() {
        return "MailClick";
    }

    @Override
    protected MailItemsEvent<MailMessage, MailboxSearch, ?> obtainItemsEvent(MailItemsFragment fragment,
                                                                             MailboxSearch id) {
        // The search itself stands in for the id, and the same object is also passed to the base
        // constructor as the key.
        return Locator.from(getContext()).locate(EventFactory.class).launchSearchMessagesEvent(fragment, id, true);
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfoFromItem(MailMessage item) {
        // The header built from the message is wrapped with the current search and the
        // search-activity flag.
        return HeaderInfoBuilder.wrapWithSearchInfo(HeaderInfoBuilder.createFromMessage(item), mMailBoxSearch, isFromSearchActivity());
    }

    /**
     * Returns false here; subclasses override it to change how headers are wrapped with search
     * info.
     */
    protected boolean isFromSearchActivity() {
        return false;
    }
}
