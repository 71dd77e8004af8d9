/*
 * Shows a mixed list of attachment rows. Items that are AttachMoneyViewModel become money rows
 * with a cancel button, and all others are bound as AttachInformation file rows showing name and
 * formatted size. Taps, long presses and cancels report the row's adapter position to the
 * listeners, which can look the item up through getItem.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * The attachments of a read message: each file with its name and size, then the money transfers.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Is told which attachment was tapped or long-pressed.
     */
    public interface Listener {
        void onAttachClick(int position);

        void onAttachLongClick(int position);
    }

    /**
     * Is told which attachment the user removes.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * getItemViewType and onCreateViewHolder agree on these two values, and onBindViewHolder tells
     * them apart by holder class.
     */
    private static final int TYPE_ATTACH = 0;
    private static final int TYPE_MONEY = 1;

    private final Context mContext;
    private final Listener mListener;
    private final AttachMoneyViewHolder.OnCancelListener mCancelListener;
    /**
     * The adapter's own copy of the items, replaced as a whole by setItems.
     */
    private List<Object> mItems;

    public AttachmentsAdapter(Context context, List<Object> items, String account, Listener listener,
                              AttachMoneyViewHolder.OnCancelListener cancelListener) {
        mContext = context;
        // Copies the list so later changes to the caller's list don't change the rows until
        // setItems is called.
        mItems = new ArrayList<>(items);
        mListener = listener;
        mCancelListener = cancelListener;
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public void setItems(List<Object> items) {
        mItems = new ArrayList<>(items);
        // A whole new list may differ anywhere, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a money model counts as a file row, and onBindViewHolder then casts
        // it to AttachInformation.
        return getItem(position) instanceof AttachMoneyViewModel ? TYPE_MONEY : TYPE_ATTACH;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_MONEY) {
            return new AttachMoneyViewHolder(inflater.inflate(R.layout.attachment_money_item, parent, false), mCancelListener);
        }
        return new AttachViewHolder(inflater.inflate(R.layout.attachment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttachMoneyViewHolder) {
            ((AttachMoneyViewHolder) holder).bind((AttachMoneyViewModel) getItem(position));
        } else {
            ((AttachViewHolder) holder).bind((AttachInformation) getItem(position));
        }
    }

    /**
     * An inner class, so it can read the adapter's context and listener.
     */
    private class AttachViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mName;
        private final TextView mSize;

        AttachViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.attachment_name);
            mSize = (TextView) itemView.findViewById(R.id.attachment_size);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(AttachInformation attach) {
            mName.setText(attach.getFullName());
            // The byte count is shown as a short human-readable size, formatted for the context.
            mSize.setText(Formatter.formatShortFileSize(mContext, attach.getFileSizeInBytes()));
        }

        @Override
        public void onClick(View v) {
            // A row being removed or not yet laid out has no adapter position, so the tap is
            // dropped rather than reporting -1; the long press below does the same.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onAttachClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onAttachLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
