package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemViewFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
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
            return true;
        }
    };

    protected final BannerSource<ItemHolder> rowClickHandler = new BannerSource<ItemHolder>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onItemClick(ItemHolder holder) {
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
        setSelected(item, !isSelected(item.getId().toString()), true);
        SoundService.getInstance(getContext()).play(SoundEffect.itemSelection());
    }

    @Override
    protected ItemProvider getContentProvider(int position) {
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
        return getViewTypeOffset();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected VH createMailViewHolder(ViewGroup parent, int viewType) {
        return (VH) factory.createViewHolder(parent);
    }

    @Override
    protected boolean isMailItem(T item) {
        return true;
    }
}
