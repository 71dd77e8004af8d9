/*
 * Adapter of exactly one row that shows a conversation's subject and message count; each setter
 * replaces its value and redraws the row. The representation must be non-null, since both the row
 * id and the subject are read from it.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * The one row above a conversation's messages: its subject and, once known, how many messages it has.
 */
public class ThreadHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private MailThreadRepresentation representation;
    /**
     * Starts at 0, which shows as a blank counter until setMessagesCount gives a positive value.
     */
    private int messagesCount;

    public ThreadHeaderAdapter(Context context, MailThreadRepresentation representation) {
        this.context = context;
        this.representation = representation;
    }

    public void setRepresentation(MailThreadRepresentation representation) {
        this.representation = representation;
        notifyDataSetChanged();
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The one row's id is the conversation's id, so a new representation gives the row a new
        // id.
        return representation.getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.thread_header, parent, false);
        // Empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.subject)).setText(representation.getSubject());
        ((TextView) holder.itemView.findViewById(R.id.counter)).setText(messagesCount > 0 ? String.valueOf(messagesCount) : "");
    }
}
