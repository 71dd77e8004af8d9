/*
 * Ties a mail list to one ItemViewFactory, which makes every row, supplies all four item providers
 * and receives the click listeners below. Subclasses build the factory in their constructor with
 * these listener fields and pass it to setFactory; until then every provider or holder request
 * fails on the null factory. Taps on rows or avatars end in toggle, which flips the item's
 * selection through the base class and plays the selection sound. Outside edit mode, a row tap
 * goes to the open listener instead. Each row also gets swipe quick actions built from the item's
 * folder and flags.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemViewFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.fragments.view.quickactions.QuickActions;
import ru.pelraro.fragments.view.quickactions.actions.QuickAction;
import ru.pelraro.fragments.view.quickactions.actions.QuickActionStateListener;
import ru.pelraro.fragments.view.quickactions.actions.SimpleQuickActions;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

/**
 * A mail list of one kind of item whose rows one factory makes. A tap on a row opens its item, or toggles its
 * selection in edit mode; a long tap or a tap on the avatar toggles the selection.
 */
public abstract class SingleFactoryAdapter<T extends MailItem<?>, VH extends BaseViewHolder> extends BaseMailMessagesAdapter<T, VH> {

    /**
     * Told when the user opens an item of the list.
     */
    public interface OnItemOpenListener<T> {
        void onItemOpened(T item);
    }

    private ItemViewFactory factory;
    private OnItemOpenListener<T> openListener;

    /**
     * The cast is unchecked: the clicked view's tag must hold the row's item of type T.
     */
    protected final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            toggle((T) v.getTag());
        }
    };

    protected final View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean onLongClick(View v) {
            toggle((T) v.getTag());
            // Returning true consumes the long tap, so no click follows it.
            return true;
        }
    };

    protected final BannerSource<ItemHolder> rowClickHandler = new BannerSource<ItemHolder>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(ItemHolder holder) {
            // In edit mode a tap only flips selection. Otherwise pending select actions are
            // cancelled before the item opens, and with no open listener the tap does nothing
            // more.
            if (isEditMode()) {
                toggle((T) holder.item);
            } else {
                cancelSelectActions();
                if (openListener != null) {
                    openListener.onItemOpened((T) holder.item);
                }
            }
        }
    };

    protected final BannerSource<ItemHolder> rowLongClickHandler = new BannerSource<ItemHolder>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(ItemHolder holder) {
            // Cancels select actions first, then flips selection whatever the mode.
            cancelSelectActions();
            toggle((T) holder.item);
        }
    };

    public SingleFactoryAdapter(Context context, MailboxLogic logic) {
        super(context, logic);
    }

    /**
     * Subclasses set their factory in their constructor.
     */
    protected void setFactory(ItemViewFactory factory) {
        this.factory = factory;
    }

    public void setOnItemOpenListener(OnItemOpenListener<T> openListener) {
        this.openListener = openListener;
    }

    private void toggle(T item) {
        // Flips the current state in either direction, keyed by the item's id as a string; the
        // sound plays on every toggle, selecting or deselecting.
        setSelected(item, !isSelected(item.getId().toString()), true);
        SoundService.getInstance(getContext()).play(SoundEffect.itemSelection());
    }

    @Override
    protected ItemProvider getContentProvider(int position) {
        // The position is not used: every row gets its providers from the same factory.
        return factory.createSnippetsAvatarsItemProvider();
    }

    @Override
    protected ItemProvider getAvatarProvider(int position) {
        return factory.createAvatarsItemProvider();
    }

    @Override
    protected ItemProvider getSnippetProvider(int position) {
        return factory.createSnippetsItemProvider();
    }

    @Override
    protected ItemProvider getStatusProvider(int position) {
        return factory.createDefaultItemProvider();
    }

    @Override
    protected int getMailItemViewType(int position) {
        // Every mail row has one view type, the base class's offset, because one factory makes
        // them all.
        return getViewTypeOffset();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected VH createMailViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; the factory's holder is cast unchecked to VH.
        return (VH) factory.createViewHolder(parent);
    }

    @Override
    protected boolean isMailItem(T item) {
        // Every item counts as a mail row here.
        return true;
    }

    /**
     * Delete; spam (unspam in the spam folder) and move, except for mail waiting in the outbox; then the flag and
     * the unread mark, each offered as the toggle of its current state.
     */
    @Override
    public QuickActions createQuickActions(int position, QuickActionStateListener listener) {
        T item = getListItem(position);
        // Each action below is built for this item's id as a string.
        String id = item.getId().toString();
        QuickActionsFactory actions = getQuickActionsFactory();
        List<QuickAction> result = new ArrayList<>();
        result.add(new QuickAction(R.drawable.ic_action_delete_contrast, actions.createDeleteAction(id)));
        // An outbox item gets three actions (delete, flag, read) instead of five.
        if (!MailBoxFolder.isOutbox(item.getFolderId())) {
            // The folder id compared with this constant picks the unspam action over spam.
            result.add(item.getFolderId() == 950L
                    ? new QuickAction(R.drawable.ic_action_unspam_contrast, actions.createUnspamAction(id))
                    : new QuickAction(R.drawable.ic_action_spam_contrast, actions.createSpamAction(id)));
            result.add(new QuickAction(R.drawable.ic_action_move_contrast, actions.createMoveAction(id)));
        }
        // A flagged, unread item gets FLAG_UNSET here and UNREAD_UNSET below.
        result.add(new QuickAction(R.drawable.ic_action_flag_contrast, actions.createFlagAction(
                item.isFlagged() ? MarkOperation.FLAG_UNSET : MarkOperation.FLAG_SET, id)));
        result.add(new QuickAction(R.drawable.ic_action_read_contrast, actions.createReadAction(
                item.isUnread() ? MarkOperation.UNREAD_UNSET : MarkOperation.UNREAD_SET, id)));
        // The list is built delete first, read last.
        return new SimpleQuickActions(result, listener);
    }
}
