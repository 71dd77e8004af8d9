/*
 * Lays several list adapters end to end as one list, each optionally led by a separator row. Every
 * position-based call walks the sections in order, subtracting each section's size until the
 * position falls inside one. It then either treats the position as that section's separator or
 * hands the shifted position to the section's own adapter. View types are numbered the same way: 0
 * for separators, then each section's types in a block after the blocks of the sections before it.
 * Sections are only appended, and each append redraws the list.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each an adapter of its own; a section may start with a separator row, which
 * subclasses make.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Reserved for separator rows; section view types are shifted past it, which is why
     * getViewTypeCount and getItemViewType start counting at 1.
     */
    private static final int SEPARATOR_TYPE = 0;

    private final Context mContext;
    private final List<Section> mSections = new ArrayList<>();

    public SectionedAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addSection(Section section) {
        mSections.add(section);
        notifyDataSetChanged();
    }

    /**
     * The separator row that starts a section.
     */
    protected abstract View createOrReuseView(String dateId, int pos, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Separators count as rows: a separated section of 2 items followed by a plain one of 3
        // gives 3 + 3 = 6.
        int count = 0;
        for (Section section : mSections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public Object getItem(int pos) {
        for (Section section : mSections) {
            if (pos < section.size()) {
                // Gives null for a separator. With the sections above, position 4 skips the first
                // section (size 3), leaves 1, and returns item 1 of the second adapter.
                return section.isSeparator(pos) ? null : section.mAdapter.getItem(section.itemPosition(pos));
            }
            pos -= section.size();
        }
        // Reached when the position is at or past getCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int pos) {
        // The row's position serves as its id, so ids follow positions, not items.
        return pos;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, which is how separator rows stay
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        for (Section section : mSections) {
            if (pos < section.size()) {
                // A separator is never enabled; an item is enabled as its own adapter says; a
                // position past the end gives false.
                return !section.isSeparator(pos) && section.mAdapter.isEnabled(section.itemPosition(pos));
            }
            pos -= section.size();
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // One type for separators plus every section's types: sections with 2 and 1 types give 1 +
        // 2 + 1 = 4.
        int count = 1;
        for (Section section : mSections) {
            count += section.mAdapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int pos) {
        int offset = 1;
        for (Section section : mSections) {
            if (pos < section.size()) {
                // Types are shifted past the blocks before: with the sections above, the second
                // section's type 0 becomes 1 + 2 = 3.
                return section.isSeparator(pos) ? SEPARATOR_TYPE
                        : offset + section.mAdapter.getItemViewType(section.itemPosition(pos));
            }
            pos -= section.size();
            offset += section.mAdapter.getViewTypeCount();
        }
        // Past the end the row gets the list's ignore type, so its view is not recycled.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Keeps pos as the overall position for the separator while position is narrowed section
        // by section.
        int position = pos;
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            if (position < section.size()) {
                // The separator is given the section's index as a string, plus the overall
                // position.
                return section.isSeparator(position) ? createOrReuseView(String.valueOf(i), pos, convertView, parent)
                        : section.mAdapter.getView(section.itemPosition(position), convertView, parent);
            }
            position -= section.size();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * A section: its adapter, and whether a separator row comes before it.
     */
    public static class Section {
        private final ListAdapter mAdapter;
        private final boolean mSeparated;

        public Section(ListAdapter adapter) {
            this(adapter, false);
        }

        public Section(ListAdapter adapter, boolean separated) {
            mAdapter = adapter;
            mSeparated = separated;
        }

        int size() {
            // Read from the adapter on each call, so a section's size follows its adapter's
            // current count.
            return mAdapter.getCount() + (mSeparated ? 1 : 0);
        }

        boolean isSeparator(int pos) {
            return mSeparated && pos == 0;
        }

        int itemPosition(int pos) {
            // Skips the separator: local position 1 is the adapter's item 0.
            return mSeparated ? pos - 1 : pos;
        }
    }
}
