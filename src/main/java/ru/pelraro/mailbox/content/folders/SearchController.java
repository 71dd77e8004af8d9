/*
 * Runs a search result list on top of VirtualFolderController, built with the search controller
 * kind and the given MailboxSearch. Its wrapper holds only the messages adapter, with no banners
 * adapter, strategy or plate passed in, and isFromSearchActivity reports true.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;

public class SearchController extends VirtualFolderController {

    public SearchController(MailItemsFragment fragment,
            SwipeRefreshLayout swipeRefresh,
            OnRefreshControllerCallback<MailItemsHolder<MailMessage>> senderCallback,
            MailboxContext mailboxContext, MailboxSearch search, EditModeController editModeController,
            ControllerDelegate controllerDelegate) {
        super(fragment, swipeRefresh, senderCallback, mailboxContext, ControllerKind.forSearch(), search, editModeController,
                controllerDelegate);
    }

    @Override
    protected BannersAdapterWrapper createBannersAdapterWrapper(MailMessagesAdapter mailMessagesAdapter, Activity parentActivity) {
        // Only the messages adapter goes into the wrapper; the parent activity is not used.
        return new BannersAdapterWrapper(mailMessagesAdapter);
    }

    @Override
    protected boolean isFromSearchActivity() {
        return true;
    }
}
