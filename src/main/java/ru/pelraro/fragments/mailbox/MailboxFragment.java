package ru.pelraro.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.fragments.adapter.MailListFiltersAdapter;
import ru.pelraro.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.ui.AddAccountActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.WelcomeActivity;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.folders.CommonFolderController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

/**
 * The mailbox screen's list: the mails, threads and meta threads of one folder of the active account
 * ({@link CommonFolderController}), narrowed by the filter spinner,
 * with edit mode (the count of selected mails as the title) and the folders in the activity's drawer, whose
 * presenter this fragment is. Choosing a folder there replaces the list's controller. Edit mode's toolbar edits the
 * selected mails; the edits' undo bar comes back here. A tapped mail opens in the reader that its header names.
 */
public class MailboxFragment extends MailItemsFragment<MailItemsEventReceiver<?>> implements ControllerDelegate,
        BaseMessagesController.OnRefreshControllerCallback<List<MailListItem<?>>>, MailboxView.MailboxPresenter,
        EmptyStateView, CommonMailListAdapter.MailItemSelectionListener {

    private View root;
    private SwipeRefreshLayout swipeRefresh;
    private Spinner filterSpinner;
    private Toolbar editModeToolbar;
    private View emptyState;
    private MailListFiltersAdapter filtersAdapter;
    private MailsEditModeController editModeController;
    private CommonFolderController controller;
    private MailboxView mailboxView;
    private ArrayAdapter<String> foldersAdapter;
    /**
     * Drawer rows list these accounts first and then these folders; the row click below depends on
     * that order.
     */
    private final List<MailBoxFolderEntry> folders = new ArrayList<>();
    private final List<AdapterFolderItem> accounts = new ArrayList<>();
    /**
     * Every item the controller loaded, before the filter; the adapter holds only those that pass
     * it.
     */
    private final List<MailListItem<?>> loadedItems = new ArrayList<>();
    /**
     * Kept on the fragment instance, so a recreated view reopens the same folder in
     * onActivityCreated; 0 until one is opened.
     */
    private long folderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.mailbox_fragment, container, false);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        ((RecyclerView) root.findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(getActivity()));
        filterSpinner = (Spinner) root.findViewById(R.id.filter_spinner);
        emptyState = root.findViewById(R.id.empty_state);
        editModeController = new MailsEditModeController(this);
        editModeToolbar = (Toolbar) root.findViewById(R.id.edit_mode_toolbar);
        editModeToolbar.inflateMenu(editModeController.getMenuResId());
        editModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onEditModeAction(item.getItemId());
            }
        });
        // The activity must implement AccessibilityErrorDelegate, or this cast throws.
        mailboxView = new MailboxViewImpl((AccessibilityErrorDelegate) getActivity(), this,
                new NavDrawerDataSourceProvider(getActivity(), this, this), Locator.from(getActivity()).locate(EventFactory.class));
        // The folder list lives in the activity's layout, so that view must exist before this
        // fragment's view is created.
        ListView foldersList = (ListView) getActivity().findViewById(R.id.folders_list);
        foldersAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        foldersList.setAdapter(foldersAdapter);
        foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow showDrawerRows: with 2 accounts, position 1 is the second
                // account and position 3 is folders.get(1).
                if (position < accounts.size()) {
                    mailboxView.onProfileSelected(accounts.get(position).getProfile());
                } else {
                    mailboxView.openFolder(folders.get(position - accounts.size()).getId());
                }
            }
        });
        // The base's returned view is not used; root is this fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openFolder(folderId);
        // Only on a fresh start; a restored screen does not open the chooser again.
        if (savedInstanceState == null && !mailboxView.isAccountReady()) {
            addAccount();
        }
    }

    /**
     * Asks for an account to add in the add-account chooser.
     */
    private void addAccount() {
        startActivityForCode(new Intent(getActivity(), AddAccountActivity.class), RequestCode.ADD_ACCOUNT_FROM_CHOOSER);
    }

    /**
     * Signs in with the login chosen, as a plain stand-in: the account is added with the chooser's way to sign in
     * and becomes the active one, with no password asked, and the drawer loads it; then the welcome screen greets it.
     */
    private void signIn(String login, String type) {
        Authenticator.getAccountDataStore(getActivity()).addAccountExplicitly(new Account(login, "com.my.mail"), null, null);
        mailboxView.onProfileSelected(new MailboxProfile(login, null, Authenticator.Type.valueOf(type)));
        mailboxView.launchLoadEvents();
        startActivityForCode(new Intent(getActivity(), WelcomeActivity.class), RequestCode.WELCOME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the drawer follows context changes only
        // while the screen is started.
        CommonDataManager.from(getActivity()).addContextChangedListener(mailboxView);
        mailboxView.onStart();
        if (mailboxView.isAccountReady()) {
            mailboxView.launchLoadEvents();
        }
    }

    @Override
    public void onStop() {
        // The reverse of onStart's order: the view stops before its listener is removed.
        mailboxView.onStop();
        CommonDataManager.from(getActivity()).removeContextChangedListener(mailboxView);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Before super, so the selection and controller are released while the views still exist.
        destroyController();
        super.onDestroyView();
    }

    /**
     * Shows the folder's mails: the list gets a new controller, which starts loading them, and the filter
     * starts again from all mails.
     */
    private void openFolder(long id) {
        // The old controller goes first, clearing its selection, so edit mode does not carry into
        // the new folder.
        destroyController();
        folderId = id;
        CommonDataManager.from(getActivity()).setCurrentFolderId(id);
        MailBoxFolder folder = CommonDataManager.from(getActivity())
                .getFolder(new AccessCallBackHolder(createDelegate(), null), id);
        // A folder the data manager cannot give yet becomes a bare one with only the id, so the
        // list and filters can still be built.
        if (folder == null) {
            folder = new MailBoxFolder();
            folder.setId(id);
        }
        bindFilters(folder);
        // The previous folder's items are dropped before the new controller's first page arrives.
        loadedItems.clear();
        controller = new CommonFolderController(getActivity(), swipeRefresh, this,
                CommonDataManager.from(getActivity()).getMailboxContext(), this, editModeController, folder, this, getActivity()) {
            /**
             * The next page starts after all loaded items, not only after those the filter shows.
             */
            @Override
            protected int getLoadedItemsCount() {
                return loadedItems.size();
            }

            /**
             * A refresh that has ended may leave the list empty.
             */
            @Override
            public void stopRefresh() {
                super.stopRefresh();
                showLoadedItems();
            }
        };
        // Set again for the new controller's adapter; the cast below requires a
        // CommonMailListAdapter.
        getAdapter().setSelectionChangeListener(editModeController);
        ((CommonMailListAdapter) getAdapter()).setMailItemSelectionListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reads the field at refresh time, so a refresh always goes to the current
                // controller.
                controller.onRefresh();
            }
        });
        // Started only after the adapter listeners are set, so the first callbacks reach this
        // fragment.
        controller.onControllerApplied();
    }

    private void destroyController() {
        if (controller != null) {
            // Selection cleared while the controller, and with it the adapter, can still be
            // reached.
            getAdapter().clearSelection();
            controller.onControllerWillBeRecreated();
            controller.destroy();
            // Null means no list: showLoadedItems and exitEditMode check for it, and getAdapter
            // needs it set.
            controller = null;
        }
    }

    private void bindFilters(MailBoxFolder folder) {
        filtersAdapter = new MailListFiltersAdapter(getActivity(), folder);
        filterSpinner.setAdapter(filtersAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the index because getCurrentFilter reads it from there.
                filtersAdapter.setSelectedIndex(position);
                showLoadedItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private BaseMailMessagesAdapter<MailListItem<?>, ?> getAdapter() {
        return controller.getMailsAdapter();
    }

    /**
     * Shows the loaded mails that pass the chosen filter.
     */
    private void showLoadedItems() {
        // A filter change or a refresh end can come between folders or after the view is gone.
        if (controller == null) {
            return;
        }
        Filter filter = filtersAdapter.getCurrentFilter();
        List<MailListItem<?>> shown = new ArrayList<>();
        for (MailListItem<?> item : loadedItems) {
            // Items that are not a MailItem show only under Filter.ALL; mails go by the filter's
            // own test.
            if (item instanceof MailItem ? filter.accept((MailItem<?>) item) : filter == Filter.ALL) {
                shown.add(item);
            }
        }
        getAdapter().setItems(shown);
        // Hidden first, then shown only when nothing passes and no refresh runs; stopRefresh calls
        // back here once it ends.
        emptyState.setVisibility(View.GONE);
        if (shown.isEmpty() && !swipeRefresh.isRefreshing()) {
            showEmptyState();
        }
    }

    @Override
    public MailItemsEventReceiver<?> getEventReceiver() {
        // Needs an open folder: controller is null before onActivityCreated and after
        // onDestroyView.
        return controller.getReceiver();
    }

    @Override
    public MailItemsProvider getItemsProvider() {
        return getAdapter();
    }

    @Override
    public void onUpdateHeadersComplete(List<MailListItem<?>> headers) {
        // Replaces everything loaded with the headers given.
        loadedItems.clear();
        loadedItems.addAll(headers);
        showLoadedItems();
        // The first filled list also loads the drawer if its folders have not come yet.
        if (folders.isEmpty()) {
            mailboxView.reloadFolders();
        }
    }

    /**
     * The folder's counts changed, so the drawer reads its folders again.
     */
    @Override
    public void onUpdateCounter(long newCount) {
        mailboxView.reloadFolders();
    }

    /**
     * A tapped mail or thread opens in the reader or thread list that its header names.
     */
    @Override
    public void onMessageSelected(MailMessage mailItem) {
        openItem(mailItem);
    }

    @Override
    public void onThreadSelected(MailThreadRepresentation thread) {
        openItem(thread);
    }

    /**
     * A meta thread's own row opens its folder (the controller's meta-thread actions).
     */
    @Override
    public void onMetaThreadSelected(MetaThread thread) {
    }

    private void openItem(MailListItem<?> item) {
        // Its result comes back to onRequestResult as READ_MAIL and falls to the undo handling
        // there.
        startActivityForCode(controller.getHeaderInfoFromItem(item).getViewActivityIntent(getActivity()), RequestCode.READ_MAIL);
    }

    @Override
    public View getSnackbarContainer() {
        return root;
    }

    @Override
    public void onEditModeStarted() {
        filterSpinner.setVisibility(View.GONE);
        editModeToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionChanged() {
        editModeToolbar.setTitle(controller.buildEditModeTitle(getAdapter().getCheckedCount()));
        // Only the MailItem entries of the selection are passed to shape the menu for this folder.
        editModeController.prepareMenu(editModeToolbar.getMenu(), folderId,
                getAdapter().getItemsOfType(MailItem.class, getAdapter().getSelection().getIds()));
    }

    @Override
    public void onEditModeFinished() {
        editModeToolbar.setVisibility(View.GONE);
        filterSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Edits the selected mails by the action of edit mode's toolbar, then leaves edit mode; moving asks for the
     * folder first.
     */
    boolean onEditModeAction(int itemId) {
        // Ids are copied now; a later tap in the folder dialog uses this copy even if the
        // selection changes meanwhile.
        final String[] ids = getAdapter().getSelection().getIds().toArray(new String[0]);
        if (editModeController.isMoveAction(itemId)) {
            final List<MailBoxFolderEntry> targets = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (MailBoxFolderEntry entry : folders) {
                // The current folder is never offered as a move target.
                if (entry.getId() != folderId) {
                    targets.add(entry);
                    names.add(entry.getName(getActivity()));
                }
            }
            new AlertDialog.Builder(getActivity()).setTitle(R.string.mail_list_move_to)
                    .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes targets, built alongside names, so both lists must
                            // keep the same order.
                            editModeController.moveToFolder(targets.get(which).getId(), ids);
                            exitEditMode();
                        }
                    }).show();
            // Handled as soon as the dialog shows; edit mode ends only when a folder is picked and
            // stays if the dialog is cancelled.
            return true;
        }
        boolean handled = editModeController.onActionItemClicked(itemId, ids);
        if (handled) {
            exitEditMode();
        }
        return handled;
    }

    /**
     * A login chosen in the add-account chooser signs in; "Add another account" on the welcome screen (its result
     * 2) opens the chooser again. An edit of edit mode is done: the undo bar of an undoable one is shown.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.ADD_ACCOUNT_FROM_CHOOSER && resultCode == Activity.RESULT_OK) {
            // The type extra must name an Authenticator.Type constant, or valueOf throws.
            signIn(data.getStringExtra("login"), data.getStringExtra("authenticator_type"));
        } else if (requestCode == RequestCode.WELCOME && resultCode == 2) {
            addAccount();
        } else {
            // Every other result, READ_MAIL and cancelled ones included, goes to the undo
            // handling.
            handleUndoIntent(data);
        }
    }

    @Override
    public void showEmptyState() {
        emptyState.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode; false if the list was not in it.
     */
    public boolean exitEditMode() {
        if (controller == null || !getAdapter().isEditMode()) {
            return false;
        }
        // Edit mode ends by clearing the selection.
        getAdapter().clearSelection();
        return true;
    }

    @Override
    public void onItemsLoaded(List<AdapterMailItem> items) {
    }

    @Override
    public void onFoldersLoaded(List<MailBoxFolderEntry> entries) {
        folders.clear();
        folders.addAll(entries);
        showDrawerRows();
    }

    @Override
    public void onAccountsLoaded(List<AdapterFolderItem> entries, String currentLogin) {
        ((TextView) getActivity().findViewById(R.id.drawer_account)).setText(currentLogin);
        accounts.clear();
        accounts.addAll(entries);
        showDrawerRows();
    }

    /**
     * The drawer's rows: every account, then the active account's folders, each with its unread count.
     */
    private void showDrawerRows() {
        // Rebuilt whole on every load of accounts or folders, so row positions always match both
        // lists' current order.
        foldersAdapter.clear();
        for (AdapterFolderItem account : accounts) {
            foldersAdapter.add(withCount(account.getProfile().getLogin(), account.getUnreadCount()));
        }
        for (MailBoxFolderEntry folder : folders) {
            // Every folder entry must be a MailBoxFolder, or this cast throws ClassCastException.
            foldersAdapter.add(withCount(folder.getName(getActivity()), ((MailBoxFolder) folder).getUnreadMessagesCount()));
        }
    }

    private static String withCount(String name, int unread) {
        // "Inbox" with 3 unread gives "Inbox  3", two spaces; 0 or fewer shows the name alone.
        return unread > 0 ? name + "  " + unread : name;
    }

    @Override
    public void onSelectionCleared() {
        exitEditMode();
    }

    @Override
    public void onFolderOpened(long id) {
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        openFolder(id);
    }
}
