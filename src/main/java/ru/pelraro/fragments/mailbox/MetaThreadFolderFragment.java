/*
 * Builds the list once the activity exists. The folder id comes from the intent and the folder
 * from the data manager. A CommonFolderController drives loading, swipe refresh and the adapter,
 * whose selection goes to a MailsEditModeController and whose taps come back here. Headers reach
 * the adapter unfiltered; a counter change reads the folder again and binds the toolbar again.
 * Both mass operations open a dialog fragment targeted at this fragment, whose result returns
 * through onRequestResult to the undo bar. onDestroyView ends the controller that
 * onActivityCreated made.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.ctrl.dialogs.MarkCompleteDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.folders.CommonFolderController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.ui.MetaThreadToolBar;
import ru.pelraro.ui.RequestCode;

/**
 * The folder of a meta thread (extra "extra_meta_thread_folder" of its activity): its mails on
 * {@link CommonFolderController}, and, where the configuration gives the folder mass operations, the
 * {@link MetaThreadToolBar} that {@link MassOperationMenuBinder} binds them to. "Mark all read" and "Delete all" edit
 * all the mails the meta thread gathers.
 */
public class MetaThreadFolderFragment extends MailItemsFragment<MailItemsEventReceiver<?>> implements ControllerDelegate,
        BaseMessagesController.OnRefreshControllerCallback<List<MailListItem<?>>>, CommonMailListAdapter.MailItemSelectionListener,
        MetaThreadToolBar.ToolbarCallback, MassOperationMenuBinder.MassOperationCallbacks {

    /**
     * The inflated layout, which is also the snackbar container.
     */
    private View root;
    private MetaThreadToolBar toolBar;
    /**
     * Set in onActivityCreated; getEventReceiver, getItemsProvider and the selection callbacks
     * read it, so they rely on that having run.
     */
    private CommonFolderController controller;
    /**
     * Replaced on each counter change by a fresh read, so the unread count the toolbar binder sees
     * is current.
     */
    private MailBoxFolder folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.mail_list_screen, container, false);
        ((RecyclerView) root.findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(getActivity()));
        toolBar = (MetaThreadToolBar) root.findViewById(R.id.meta_thread_toolbar);
        // The toolbar's taps come to the ToolbarCallback methods below.
        toolBar.setCallback(this);
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing extra gives id 0, and that folder is read like any other.
        long folderId = getActivity().getIntent().getLongExtra("extra_meta_thread_folder", 0);
        folder = readFolder(folderId);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        EditModeController editModeController = new MailsEditModeController(this);
        controller = new CommonFolderController(getActivity(), swipeRefresh, this, CommonDataManager.from(getActivity()).getMailboxContext(),
                this, editModeController, folder, this, getActivity());
        // Selection changes go to the edit mode controller, and taps on mails and threads come to
        // this fragment.
        controller.getMailsAdapter().setSelectionChangeListener(editModeController);
        ((CommonMailListAdapter) controller.getMailsAdapter()).setMailItemSelectionListener(this);
        // Pull to refresh asks the controller to reload the folder.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.onRefresh();
            }
        });
        bindToolBar();
        // The controller is applied last, once the adapter listeners, the refresh listener and the
        // toolbar are in place.
        controller.onControllerApplied();
    }

    private MailBoxFolder readFolder(long folderId) {
        // When the data manager has no such folder, a new folder that carries only the id is used,
        // so the controller always gets a folder.
        MailBoxFolder stored = CommonDataManager.from(getActivity()).getFolder(new AccessCallBackHolder(createDelegate(), null), folderId);
        if (stored == null) {
            stored = new MailBoxFolder();
            stored.setId(folderId);
        }
        return stored;
    }

    /**
     * Shows the toolbar of the configuration's mass operations for the folder, as its unread count picks them.
     */
    private void bindToolBar() {
        Configuration config = ConfigurationHolder.from(getActivity()).getConfiguration();
        // Both checks must pass. Otherwise the toolbar is left as it is, so one shown earlier
        // stays visible.
        if (config.isMassOperationsEnabled() && config.getMassOpFolders().contains(folder.getId())) {
            new MassOperationMenuBinder(getActivity(), this).bindToolBar(toolBar, config, folder, false);
            toolBar.setVisibility(View.VISIBLE);
            toolBar.show();
        }
    }

    @Override
    public void onDestroyView() {
        // The controller is told it will be recreated before it is destroyed, the same order
        // MailboxFragment uses.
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
    public void onUpdateHeadersComplete(List<MailListItem<?>> headers) {
        // The loaded headers are shown as they are, with no filter.
        controller.getMailsAdapter().setItems(headers);
    }

    /**
     * The folder's unread count changed: the toolbar shows the operations for it.
     */
    @Override
    public void onUpdateCounter(long newCount) {
        // The unread count lives in the folder object, so the folder is read again before the
        // toolbar picks its operations.
        folder = readFolder(folder.getId());
        bindToolBar();
    }

    @Override
    public void onMessageSelected(MailMessage mailItem) {
        // The reader opens with READ_MAIL; its result comes back through onRequestResult to the
        // undo handler.
        startActivityForCode(controller.getHeaderInfoFromItem(mailItem).getViewActivityIntent(getActivity()), RequestCode.READ_MAIL);
    }

    @Override
    public void onThreadSelected(MailThreadRepresentation thread) {
        startActivityForCode(controller.getHeaderInfoFromItem(thread).getViewActivityIntent(getActivity()), RequestCode.READ_MAIL);
    }

    @Override
    public void onMetaThreadSelected(MetaThread thread) {
    }

    /**
     * "Mark all read": every mail of the meta thread, here and on the server.
     */
    @Override
    public void onRead() {
        // UNREAD_UNSET clears the unread mark. The dialog reports back under PROGRESS.
        show(MarkCompleteDialog.newInstance(createEditorFactory(), MarkOperation.UNREAD_UNSET), RequestCode.PROGRESS);
    }

    /**
     * "Delete all": every mail of the meta thread goes to the trash (500002), with undo.
     */
    @Override
    public void onDelete() {
        // The undo text counts the meta thread's messages: 12 gives the plural text for 12.
        show(MoveCompleteDialog.newInstance(500002L, createEditorFactory(),
                new MailsUndoStringProvider(getMetaThread().getMessagesCount()), null), RequestCode.REMOVE_COMMON);
    }

    /**
     * A mass operation is done: the undo bar of an undoable one is shown.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the undo handler, which reads the
        // intent for an undo.
        handleUndoIntent(data);
    }

    private MetaThread getMetaThread() {
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        // The meta thread is looked up in the cache by the active login and this folder's id.
        return dataManager.getMetaThreadManager().getMetaThreadFromCache(dataManager.getActiveLogin(), folder.getId());
    }

    private EditorFactory createEditorFactory() {
        // The edit context names only this folder. No single mails or threads are listed, so the
        // editor acts on the meta thread as a whole.
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{folder.getId()}, false),
                Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.singletonList(getMetaThread()));
    }

    private void show(DialogFragment dialog, RequestCode code) {
        // The target fragment and code let the dialog return its result here; the tag names the
        // dialog in the fragment manager.
        dialog.setTargetFragment(this, code.id());
        dialog.show(getFragmentManager(), "mass_operation");
    }

    /**
     * The app keeps no notification filters of folders, so the mute toggle is left out.
     */
    @Override
    public PushFilter getPushFilter() {
        return null;
    }

    @Override
    public void onPushFilterMissing() {
    }

    /**
     * The toolbar's other actions have nothing to do on this screen (it has no edit mode).
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onHome() {
    }

    @Override
    public void onMove() {
    }

    @Override
    public void onSpam() {
    }

    @Override
    public void onFlag() {
    }

    @Override
    public void onOverflowOpened() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public View getSnackbarContainer() {
        return root;
    }

    /**
     * The edit mode callbacks leave this screen unchanged.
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
