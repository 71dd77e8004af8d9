package ru.pelraro.fragments.adapter.threadlist.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.QuickActionHolder;

/**
 * Holder of one mail list row. The row's layout is chosen by the row provider at bind time and inflated into
 * the row once; the holder keeps the views found in it and the provider's own holder of that layout.
 */
public class BaseViewHolder extends QuickActionHolder {
    public TextView sender;
    public TextView subject;
    /**
     * Starts at 0, which is never a valid resource id, so the first setLayout always inflates.
     */
    private int layoutId;
    private Object itemHolder;

    public BaseViewHolder(ViewGroup parent) {
        super(parent);
    }

    /**
     * Shows the layout in the row, inflating it only when the row shows another one, and returns its view.
     */
    public View setLayout(int layoutId) {
        ViewGroup container = (ViewGroup) contentView;
        if (this.layoutId != layoutId) {
            // A row shows one layout at a time, and the container holds it as its only child.
            container.removeAllViews();
            // Inflating with the container but without attaching keeps the container's layout
            // params; addView attaches it next.
            View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
            container.addView(view);
            this.layoutId = layoutId;
            // The provider's holder belonged to the old layout and would point at removed views.
            itemHolder = null;
            findViews(view);
        }
        // For an unchanged layout this returns the child inflated before, without inflating again.
        return container.getChildAt(0);
    }

    protected void findViews(View view) {
        sender = (TextView) view.findViewById(R.id.sender);
        subject = (TextView) view.findViewById(R.id.subject);
    }

    public Object getItemHolder() {
        return itemHolder;
    }

    public void setItemHolder(Object itemHolder) {
        this.itemHolder = itemHolder;
    }
}
