/*
 * Shows each string of a list as one padded TextView and binds a click listener per row that
 * passes the row's string to a Listener.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The smart replies offered for a mail, one button-like text each; a tap hands its text to the listener.
 */
public class SmartReplyAdapter extends RecyclerView.Adapter<SmartReplyAdapter.Holder> {

    public interface Listener {
        void onSmartReplyClicked(String smartReply);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final List<String> mReplies;
    private final Listener mListener;

    public SmartReplyAdapter(List<String> replies, Listener listener) {
        mReplies = replies;
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8 dp in pixels, truncated; at density 2.0 this gives 16 px top and bottom and 32 px left
        // and right.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String reply = mReplies.get(position);
        ((TextView) holder.itemView).setText(reply);
        // Set again on every bind, so a recycled view reports the reply it now shows, not the one
        // it was made for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSmartReplyClicked(reply);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held, not copied, so its size is read again on each call.
        return mReplies.size();
    }
}
