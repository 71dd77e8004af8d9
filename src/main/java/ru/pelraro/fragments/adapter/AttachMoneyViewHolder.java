package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * A money transfer in a message's attachments, with the button that cancels it while it can be cancelled.
 */
public class AttachMoneyViewHolder extends RecyclerView.ViewHolder {

    /**
     * Is told which transfer the user wants to cancel.
     */
    public interface OnCancelListener {
        /**
         * The position is in the attachments adapter.
         */
        void onCancel(int position);
    }

    private final TextView mState;
    private final View mCancel;

    public AttachMoneyViewHolder(View itemView, final OnCancelListener listener) {
        super(itemView);
        mState = (TextView) itemView.findViewById(R.id.attachment_money_state);
        mCancel = itemView.findViewById(R.id.attachment_money_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION while the row is being removed or laid out; a tap then is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCancel(getAdapterPosition());
                }
            }
        });
    }

    void bind(AttachMoneyViewModel model) {
        // A canceled transfer shows the canceled text and loses its cancel button.
        mState.setText(model.isCanceled() ? R.string.attach_money_canceled : R.string.attach_money_transfer);
        mCancel.setVisibility(model.isCanceled() ? View.GONE : View.VISIBLE);
    }
}
