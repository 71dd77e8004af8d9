/*
 * Wires up the delete control of an attachment row and inflates a close-button layout for
 * attachment items. setupDeleteButton finds the button in a holder's item view, gives it a layered
 * icon and a wider tap area, and routes its clicks through a listener that turns the holder's
 * current adapter position into an OnDeleteListener call.
 */
package ru.pelraro.fragments.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.my.mail.R;

import ru.pelraro.uikit.utils.TouchAreaUtils;

class AttachDeleteButtonHelper {
    /**
     * Returns the same button it configured; the holder's item view must contain
     * attachment_delete_btn, because the button is used right after the lookup.
     */
    public static <T extends RecyclerView.ViewHolder> View setupDeleteButton(T holder, AttachmentsAdapter.OnDeleteListener listener) {
        final ImageButton deleteButton = (ImageButton) holder.itemView.findViewById(R.id.attachment_delete_btn);
        final View.OnClickListener deleteListener = new AttachDeleteClickListener<>(holder, listener);
        deleteButton.setOnClickListener(deleteListener);
        deleteButton.setImageDrawable(createDeleteDrawable(deleteButton.getResources()));
        TouchAreaUtils.expandTouchArea(deleteButton, deleteButton.getResources().getDimensionPixelSize(R.dimen.attach_delete_expand_tap_area));
        return deleteButton;
    }

    public static ViewGroup inflateCloseButton(ViewGroup parent){
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The two-argument inflate attaches the layout to parent and returns parent itself, not
        // the inflated root, so the result is the group that was passed in.
        return (ViewGroup) inflater.inflate(R.layout.attach_item_close_button,parent);
    }

    private static Drawable createDeleteDrawable(Resources resources) {
        // Layers draw in array order, so the focused shape sits at the bottom, the background
        // above it and the delete icon on top.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete_focused, null),
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete_bg, null),
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete, null)
        });
        return drawable;
    }

    private static class AttachDeleteClickListener<T extends RecyclerView.ViewHolder> implements View.OnClickListener {
        private final T holder;
        private final AttachmentsAdapter.OnDeleteListener callback;

        public AttachDeleteClickListener(T holder, AttachmentsAdapter.OnDeleteListener listener) {
            this.holder = holder;
            this.callback = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind time, so it follows
            // the row as the list shifts; NO_POSITION, reported while the holder is being removed
            // or not yet laid out, drops the click.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onDelete(position);
            }
        }
    }
}
