package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items of one type; subclasses make the rows.
 */
public abstract class TypedListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mItems;

    public TypedListAdapter(Context context, List<T> items) {
        mContext = context;
        // The list is kept as given; a change to it shows only after notifyDataSetChanged.
        mItems = items;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the position, not the item.
        return position;
    }
}
