package ru.pelraro.fragments.adapter.threadlist.provider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the rows of one kind of item in one row layout. The list binds a row through
 * {@link #bindSecondRaw} when the user may open its item and through {@link #bindFirstRaw} when its folder is
 * closed to them.
 */
public interface ItemProvider {
    /**
     * The row layout that createHolder's views are inflated from.
     */
    int getLayoutId();

    Object createHolder(ViewGroup parent, Object item);

    /**
     * Binds the row's content; the list then calls bindFirstRaw or bindSecondRaw, depending on
     * whether the user may open the item.
     */
    void onBindView(View view, Object holder, Object item, int position);

    void bindFirstRaw(View view, Object holder, Object item, int position);

    void bindSecondRaw(View view, Object holder, Object item, int position);
}
