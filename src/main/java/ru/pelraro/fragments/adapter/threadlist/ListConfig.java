package ru.pelraro.fragments.adapter.threadlist;

/**
 * What the rows of a mail list read from their list: the selection, edit mode and the open header.
 */
public interface ListConfig<T> {
    /**
     * Looks items up by the string form of their id, as isSelected does.
     */
    boolean isNotInSelection(String id);

    /**
     * performListener chooses whether the selection change is reported onward.
     */
    void setSelected(T item, boolean select, boolean performListener);

    boolean isSelected(String id);

    boolean matchesHeader(T item);

    boolean isEditMode();
}
