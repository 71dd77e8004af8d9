package ru.pelraro.fragments.adapter.threadlist;

import android.view.View;

import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * A row provider's holder of one row layout: the row's view holder, the item bound last, its position in the
 * mail adapter and whether the row took part in the selection when it was tapped.
 */
public class ItemHolder<VH extends BaseViewHolder, T extends MailListItem<?>> {
    /**
     * Row bindings read sender and subject through this, so it must be set before a row is bound.
     */
    public VH viewHolder;
    public T item;
    public boolean inSelection;
    public final View view;
    /**
     * Position at the last bind; it goes stale when rows move and is refreshed by the next bind.
     */
    private int position;

    public ItemHolder(View view) {
        this.view = view;
    }

    public int getAdapterPosition() {
        return position;
    }

    public void setAdapterPosition(int position) {
        this.position = position;
    }
}
