package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * Changes what the attachments list shows of an item without a reload: a money transfer whose cancel was confirmed
 * shows as cancelled.
 */
public class AdapterStateHolder {

    public void cancelTransaction(AttachmentsAdapter adapter, String transactionId) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AttachMoneyViewModel && ((AttachMoneyViewModel) item).getId().equals(transactionId)) {
                item = new CanceledMoney(transactionId);
            }
            items.add(item);
        }
        adapter.setItems(items);
    }

    private static class CanceledMoney implements AttachMoneyViewModel {
        private final String mId;

        CanceledMoney(String id) {
            mId = id;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public boolean isCanceled() {
            return true;
        }
    }
}
