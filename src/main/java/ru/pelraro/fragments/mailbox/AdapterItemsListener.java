/*
 * Callback that receives the full current list of adapter mail items whenever that list changes.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.fragments.adapter.AdapterMailItem;

public interface AdapterItemsListener {
    void onItemsChanged(List<AdapterMailItem> items);
}
