/*
 * Adapts a mixed list of mail messages, thread representations and meta-threads to RecyclerView
 * rows by mapping each item's exact class to one of three ItemViewFactory wrappers, each with its
 * own type id. The id is encoded into the view type and decoded again when holders are created,
 * and the same class lookup feeds the content, avatar, snippet and status providers. Row clicks
 * and long clicks toggle selection and report the count change to the selection listener; outside
 * edit mode a tap instead goes to the MailItemSelectionListener. Swipe quick actions are built per
 * item type, with message actions chosen by folder, send date, flag and read state.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.fragments.adapter.threadlist.BasicItemFactory;
import ru.pelraro.fragments.adapter.threadlist.ItemViewFactory;
import ru.pelraro.fragments.adapter.threadlist.MetaThreadFactory;
import ru.pelraro.fragments.adapter.threadlist.ThreadViewFactory;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.fragments.view.quickactions.QuickActions;
import ru.pelraro.fragments.view.quickactions.actions.QuickAction;
import ru.pelraro.fragments.view.quickactions.actions.QuickActionStateListener;
import ru.pelraro.fragments.view.quickactions.actions.SimpleQuickActions;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailListItemHeaderMatcherVisitor;
import ru.pelraro.mailbox.content.MailListItemUniqueIdVisitor;
import ru.pelraro.mailbox.content.MailListItemVisitor;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CommonMailListAdapter")
public class CommonMailListAdapter extends BaseMailMessagesAdapter<MailListItem<?>, BaseViewHolder> implements ListConfig<MailListItem<?>>, MetaThreadSelectionListener {
    private static final Log LOG = Log.getLog(CommonMailListAdapter.class);

    /**
     * Both maps hold the same three wrappers: one keyed by item class for lookup from data, one
     * keyed by type id for lookup from a view type.
     */
    private final Map<Class<?>, ViewTypeFactory> factoriesByClass = new HashMap<Class<?>, ViewTypeFactory>();
    private final SparseArray<ViewTypeFactory> factoriesById = new SparseArray<ViewTypeFactory>();

    private final MailListItemVisitor<Long> idVisitor = new MailListItemUniqueIdVisitor();

    /**
     * Handles taps that respect edit mode: in edit mode the tap toggles selection and plays the
     * selection sound, otherwise it cancels pending select actions, starts the new-message
     * performance trace and hands the item to the selection listener.
     */
    private final BannerSource<ItemHolder> multiSelectCallback = new BannerSource<ItemHolder>() {
        @Override
        public void onItemClick(ItemHolder holder) {
            if (isEditMode()) {
                // inSelection first records whether anything was selected before the toggle; the
                // second check runs only when that was false, so with 0 selected before and 1
                // after it becomes true, while a holder that saw a selection before keeps true
                // even if the toggle empties it.
                holder.inSelection = getSelection().getSelectedCount() > 0;
                selectItem(holder);
                SoundService.getInstance(getContext()).play(SoundEffect.itemSelection());
                if (!holder.inSelection) {
                    holder.inSelection = getSelection().getSelectedCount() > 0;
                }
            } else {
                cancelSelectActions();
                PerformanceMonitor.getInstance(getContext()).getNewMessageTrace().start();
                notifyListener(holder.item);
            }
        }
    };

    /**
     * Cancels select actions, toggles this item, and marks the holder as in selection whatever the
     * outcome of the toggle.
     */
    private final BannerSource<ItemHolder> singleSelectCallback = new BannerSource<ItemHolder>() {
        @Override
        public void onItemClick(ItemHolder holder) {
            cancelSelectActions();
            selectItem(holder);
            SoundService.getInstance(getContext()).play(SoundEffect.itemSelection());
            holder.inSelection = true;
        }
    };

    /**
     * Plain and long clicks run the same toggle; the long-click listener returns true so the long
     * click is consumed and no plain click follows it.
     */
    private final android.view.View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemViewClicked(v);
        }
    };
    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onItemViewClicked(v);
            return true;
        }
    };

    private final ActionBuilderImpl actionBuilder;
    private final boolean showArchiveAction;
    private final MetaThreadActionListener metaThreadActions;
    @Nullable
    private MailItemSelectionListener listener;

    /**
     * The archive flag is read once here and kept in a final field, so quick actions reflect the
     * folder state at the time the adapter was built.
     */
    public CommonMailListAdapter(Context context, MailboxLogic logic, MetaThreadActionListener actionListeners) {
        super(context, logic);
        final CommonDataManager dataManager = CommonDataManager.from(context);
        showArchiveAction = dataManager.showArchiveActionInCurrentFolder();
        actionBuilder = new ActionBuilderImpl<>(context, (CommonDataManager) dataManager);
        metaThreadActions = actionListeners;
        initViewTypes();
    }

    /**
     * Each ViewTypeFactory.create call takes the next id from a static counter; registering each
     * wrapper in both maps under that id keeps view type encoding and decoding consistent within
     * this adapter.
     */
    private void initViewTypes() {
        ViewTypeFactory basicItemFactory = ViewTypeFactory.create(new BasicItemFactory(getContext(), this,
                itemClickListener, itemLongClickListener, multiSelectCallback, singleSelectCallback));
        ViewTypeFactory threadItemFactory = ViewTypeFactory.create(
                new ThreadViewFactory(getContext(), this, itemClickListener,
                        itemLongClickListener, multiSelectCallback, singleSelectCallback));
        ViewTypeFactory metaItemFactory = ViewTypeFactory.create(new MetaThreadFactory(getContext(), this, metaThreadActions, this));
        factoriesByClass.put(MailMessage.class, basicItemFactory);
        factoriesByClass.put(MailThreadRepresentation.class, threadItemFactory);
        factoriesByClass.put(MetaThread.class, metaItemFactory);
        factoriesById.put(basicItemFactory.getTypeId(), basicItemFactory);
        factoriesById.put(threadItemFactory.getTypeId(), threadItemFactory);
        factoriesById.put(metaItemFactory.getTypeId(), metaItemFactory);
    }

    public void setMailItemSelectionListener(@Nullable MailItemSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatch goes by runtime type; with no listener set, or an item of none of the three types,
     * nothing happens.
     */
    private void notifyListener(MailListItem<?> item) {
        if (listener != null) {
            if (item instanceof MailMessage) {
                listener.onMessageSelected((MailMessage) item);
            } else if (item instanceof MailThreadRepresentation) {
                listener.onThreadSelected((MailThreadRepresentation) item);
            } else if (item instanceof MetaThread) {
                listener.onMetaThreadSelected((MetaThread) item);
            }
        }
    }

    /**
     * The four provider hooks share the class lookup and differ only in which provider they ask
     * the matching factory for.
     */
    @Override
    protected ItemProvider getContentProvider(int position) {
        return getViewTypeFactory(position).createSnippetsAvatarsItemProvider();
    }

    @Override
    protected ItemProvider getAvatarProvider(int position) {
        return getViewTypeFactory(position).createAvatarsItemProvider();
    }

    @Override
    protected ItemProvider getSnippetProvider(int position) {
        return getViewTypeFactory(position).createSnippetsItemProvider();
    }

    @Override
    protected ItemProvider getStatusProvider(int position) {
        return getViewTypeFactory(position).createDefaultItemProvider();
    }

    private ItemViewFactory getViewTypeFactory(int position) {
        return findViewTypeFactory(position).getFactory();
    }

    private ViewTypeFactory findViewTypeFactory(int position) {
        // The lookup uses the exact runtime class, so a subclass of a registered type finds no
        // entry and ends in the RuntimeException.
        final Class<?> clazz = getListItem(position).getClass();
        ViewTypeFactory factory = factoriesByClass.get(clazz);
        if (factory == null) {
            throw new RuntimeException("Cannot find view type factory for class " + clazz);
        }
        return factory;
    }

    @Override
    protected boolean isItemAccessible(MailListItem<?> model) {
        // Only mail messages are checked for access
        boolean accessible = true;
        if (model instanceof MailMessage) {
            accessible = hasAccess((MailItem<?>) model);
        }
        return accessible;
    }

    /**
     * Only the pending-access check for the item's folder runs, with the authorized and PIN checks
     * switched off; a normal return means access and any AccessibilityException means none.
     */
    private boolean hasAccess(MailItem<?> item) {
        boolean hasAccess = false;
        try {
            actionBuilder.withPendingAccessCheck(item.getFolderId())
                    .withoutAuthorizedAccessCheck()
                    .withoutPinAccessCheck()
                    .performChecks();
            hasAccess = true;
        } catch (AccessibilityException ignored) {
        }
        return hasAccess;
    }

    /**
     * Example: with a view type offset of 100 and type id 2 the result is 108, and
     * createMailViewHolder reverses it as (108 - 100) / 4 = 2; the factor 4 here must match the
     * divisor there.
     */
    @Override
    protected int getMailItemViewType(int position) {
        final Class<?> clazz = getListItem(position).getClass();
        ViewTypeFactory factory = factoriesByClass.get(clazz);
        if (factory == null) {
            throw new RuntimeException("Cannot find view type factory for class " + clazz);
        }
        // the view type encodes the factory id after the base offset
        return getViewTypeOffset() + 4 * factory.getTypeId();
    }

    @Override
    protected BaseViewHolder createMailViewHolder(ViewGroup parent, int viewType) {
        // Integer division recovers the type id, so viewType must be one produced by
        // getMailItemViewType for the id to have an entry in factoriesById.
        int typeId = (viewType - getViewTypeOffset()) / 4;
        return factoriesById.get(typeId).getFactory().createViewHolder(parent);
    }

    @Override
    protected BaseMailMessagesAdapter.ItemMatcher<MailListItem<?>> createHeaderMatcher(HeaderInfo info) {
        return new HeaderMatcher(info);
    }

    @Override
    public QuickActions createQuickActions(int position, QuickActionStateListener quickActionStateListener) {
        // Mail items get message actions and meta-threads their own set; any other item gets an
        // empty action list rather than null.
        MailListItem<?> item = getListItem(position);
        if (item instanceof MailItem) {
            return new SimpleQuickActions((List<QuickAction>) buildQuickActions((MailItem<?>) item), quickActionStateListener);
        } else if (item instanceof MetaThread) {
            return new SimpleQuickActions(buildMetaThreadActions((MetaThread) item), quickActionStateListener);
        }
        return new SimpleQuickActions(Collections.<QuickAction>emptyList(), quickActionStateListener);
    }

    /**
     * Toggles the item's selection by its id string, reports the checked counts from before and
     * after, and redraws only the holder's row.
     */
    public void selectItem(ItemHolder<BaseViewHolder, ?> model) {
        int preSelectedCount = getCheckedCount();
        setItemSelected(model.item,
                !getSelection().isSelected(model.item.getId().toString()),
                false);
        int postSelectedCount = getCheckedCount();
        getSelectionChangeListener().onSelectionCountChanged(preSelectedCount, postSelectedCount);
        notifyItemChanged(model.getAdapterPosition());
    }

    private void onItemViewClicked(View view) {
        // The clicked view carries its item in its default tag and, under R.id.mail_list, a view
        // whose own R.id.mail_list tag holds the row position as an Integer; both tags must be set
        // when the row is bound.
        MailListItem<?> model = (MailListItem<?>) view.getTag();
        int itemCount = getSelection().getSelectedCount();
        setItemSelected(model,
                !getSelection().isSelected(model.getId().toString()),
                false);
        int postCount =  getSelection().getSelectedCount();
        SoundService.getInstance(getContext()).play(SoundEffect.itemSelection());
        getSelectionChangeListener().onSelectionCountChanged(itemCount, postCount);

        notifyItemChanged(
                ((Integer) ((View) view.getTag(R.id.mail_list)).getTag(R.id.mail_list))
                        .intValue());
    }

    @Override
    public boolean isNotInSelection(String id) {
        // An id counts as not in selection only when the selection holds no entry for it at all.
        return getSelection().get(id) == null;
    }

    @Override
    public void setSelected(MailListItem<?> item, boolean select, boolean performListener) {
        updateSelection(item, select, performListener, false);
    }

    @Override
    public boolean isSelected(String id) {
        return getSelection().isSelected(id);
    }

    @Override
    public boolean matchesHeader(MailListItem<?> item) {
        return getHeaderMatcher().isMatches(item);
    }

    @Override
    public boolean isEditMode() {
        return super.isEditMode();
    }

    @Override
    protected boolean isMailItem(MailListItem<?> item) {
        return item instanceof MailItem;
    }

    @Override
    public long getItemId(int position) {
        // The stable id comes from the unique-id visitor rather than from the position, so it
        // stays with the item when rows move.
        return getListItem(position).acceptVisitor(idVisitor);
    }

    /**
     * Example: with archive enabled, an unread, unflagged mail with send date 0 outside the outbox
     * and the system folders gets archive, spam, move, FLAG_SET and UNREAD_UNSET, in that order.
     */
    private List<QuickAction> buildQuickActions(MailItem<?> mailItem) {
        List<QuickAction> result = new ArrayList<QuickAction>();
        if (mailItem != null) {
            String mailItemId = mailItem.getId().toString();
            assert (mailItemId != null);
            // Mail counts as outgoing if it sits in the outbox or has any positive send date; such
            // mail gets delete instead of archive and no spam or move action.
            boolean isOutboxMail = MailBoxFolder.isOutbox(mailItem.getFolderId()) || mailItem.getSendDate() > 0;
            if (showArchiveAction && !isOutboxMail) {
                result.add(new QuickAction(R.drawable.ic_action_archive_contrast,
                        getQuickActionsFactory().createArchiveAction(mailItemId)));
            } else {
                result.add(new QuickAction(R.drawable.ic_action_delete_contrast,
                        getQuickActionsFactory().createDeleteAction(mailItemId)));
            }
            if (!isSystemFolder(mailItem) && !isOutboxMail) {
                // 950 is the spam folder
                if (mailItem.getFolderId() == 950L) {
                    result.add(new QuickAction(R.drawable.ic_action_unspam_contrast,
                            getQuickActionsFactory().createUnspamAction(mailItemId)));
                } else {
                    result.add(new QuickAction(R.drawable.ic_action_spam_contrast,
                            getQuickActionsFactory().createSpamAction(mailItemId)));
                }
            }
            if (!isOutboxMail)
                result.add(new QuickAction(R.drawable.ic_action_move_contrast,
                        getQuickActionsFactory().createMoveAction(mailItemId)));
            // Flag and read actions always appear and offer the opposite of the current state: a
            // flagged item gets FLAG_UNSET, an unread one UNREAD_UNSET.
            if (mailItem.isFlagged()) {
                result.add(new QuickAction(R.drawable.ic_action_flag_contrast,
                        getQuickActionsFactory().createFlagAction(MarkOperation.FLAG_UNSET, mailItemId)));
            } else {
                result.add(new QuickAction(R.drawable.ic_action_flag_contrast,
                        getQuickActionsFactory().createFlagAction(MarkOperation.FLAG_SET, mailItemId)));
            }
            if (mailItem.isUnread()) {
                result.add(new QuickAction(R.drawable.ic_action_read_contrast,
                        getQuickActionsFactory().createReadAction(MarkOperation.UNREAD_UNSET, mailItemId)));
            } else {
                result.add(new QuickAction(R.drawable.ic_action_read_contrast,
                        getQuickActionsFactory().createReadAction(MarkOperation.UNREAD_SET, mailItemId)));
            }
        }
        return result;
    }

    /**
     * A meta-thread always gets delete, and gets mark-read only while it is unread.
     */
    private List<QuickAction> buildMetaThreadActions(@NonNull final MetaThread thread) {
        List<QuickAction> result = new ArrayList<>();
        result.add(buildDeleteAction(thread));
        if (thread.isUnread()) {
            result.add(buildMarkReadAction(thread));
        }
        return result;
    }

    /**
     * The listener is checked when the action is tapped, not when it is built, so with a null
     * metaThreadActions the action still shows but does nothing.
     */
    private QuickAction buildDeleteAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_delete_contrast,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (metaThreadActions != null) {
                            metaThreadActions.onMoveToBin(thread);
                        }
                    }
                });
    }

    private QuickAction buildMarkReadAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_read_contrast,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (metaThreadActions != null) {
                            metaThreadActions.onMarkRead(thread);
                        }
                    }
                });
    }

    /**
     * Besides the outbox, the two fixed folder ids listed here count as system folders, which
     * keeps spam and unspam actions off their items.
     */
    private boolean isSystemFolder(MailItem<?> mail) {
        long folderId = mail.getFolderId();
        return folderId == 500000L
                || folderId == 500001L
                || MailBoxFolder.isOutbox(folderId);
    }

    @Override
    public void onSelectionChanged(@NonNull MetaThread thread, boolean isSelected) {
        // Meta-thread rows report selection through setSelected with performListener true, unlike
        // the row toggles above, which pass false.
        setSelected(thread, isSelected, true);
    }

    private static class ViewTypeFactory {
        /**
         * Shared by all instances and never reset, so type ids keep increasing each time an
         * adapter is built.
         */
        private static int nextTypeId = 0;
        private final int typeId;
        @NonNull
        private final ItemViewFactory factory;

        static ViewTypeFactory create(@NonNull ItemViewFactory factory) {
            return new ViewTypeFactory(nextTypeId++, factory);
        }

        private ViewTypeFactory(int typeId, @NonNull ItemViewFactory factory) {
            this.typeId = typeId;
            this.factory = factory;
        }

        int getTypeId() {
            return typeId;
        }

        ItemViewFactory getFactory() {
            return factory;
        }
    }

    /**
     * Implements the raw ItemMatcher, so isMatches takes Object and casts it; only MailListItem
     * values may be passed.
     */
    private static class HeaderMatcher implements BaseMailMessagesAdapter.ItemMatcher {
        private final MailListItemHeaderMatcherVisitor headerVisitor;

        @Override
        public boolean isMatches(Object model) {
            return matchesItem((MailListItem<?>)model);
        }

        HeaderMatcher(@NonNull HeaderInfo headerInfo) {
            headerVisitor = new MailListItemHeaderMatcherVisitor(headerInfo);
        }

        public boolean matchesItem(MailListItem<?> model) {
            return model.acceptVisitor(headerVisitor);
        }
    }

    /**
     * Receives the item tapped outside edit mode, with the method chosen by the item's runtime
     * type.
     */
    public interface MailItemSelectionListener {
        void onMessageSelected(@NonNull MailMessage mailItem);
        void onThreadSelected(@NonNull MailThreadRepresentation thread);
        void onMetaThreadSelected(@NonNull MetaThread thread);
    }
}
