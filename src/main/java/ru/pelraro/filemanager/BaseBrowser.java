package ru.pelraro.filemanager;

import java.util.List;

/**
 * A screen where the user picks files: one, or several when multi-select is on.
 */
public interface BaseBrowser {
    boolean isMultiSelectEnabled();

    /**
     * Gets the whole current selection, which may be empty, not just the change.
     */
    void onSelectionChanged(List<SelectedFileInfo> selected);
}
