/*
 * Contract for building thread-list rows: four methods each return an ItemProvider, and
 * createViewHolder builds the BaseViewHolder for a given parent ViewGroup.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.view.ViewGroup;

import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;

public interface ItemViewFactory {

	ItemProvider createAvatarsItemProvider();

	ItemProvider createDefaultItemProvider();

	ItemProvider createSnippetsAvatarsItemProvider();

	ItemProvider createSnippetsItemProvider();

	BaseViewHolder createViewHolder(ViewGroup parent);
}
