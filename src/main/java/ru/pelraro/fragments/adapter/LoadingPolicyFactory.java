package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * Keeps the attachments list in step with a transfer cancel the user confirmed: its row shows the transfer as
 * cancelled at once, before the stored transfers are read again.
 */
public class LoadingPolicyFactory {

    public void cancelTransaction(AttachmentsAdapter adapter, final String transactionId) {
        // Same length and order as the adapter's items; only matching items are swapped.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Every item with the id is replaced.
            if (item instanceof AttachMoneyViewModel && transactionId.equals(((AttachMoneyViewModel) item).getId())) {
                // Carries only the id and the cancelled state. Anything else the row reads comes
                // from AttachMoneyViewModel itself, not from the old item.
                item = new AttachMoneyViewModel() {
                    @Override
                    public String getId() {
                        return transactionId;
                    }

                    @Override
                    public boolean isCanceled() {
                        return true;
                    }
                };
            }
            items.add(item);
        }
        adapter.setItems(items);
    }
}
