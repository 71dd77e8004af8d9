/*
 * Mutable holder for a folder's id, title and subtitle, with no checks on any of them.
 */
package ru.pelraro.fragments.mailbox;

public class FolderInfo {
    private String id;

    private String title;
    private String subtitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns only the title, so this is null if no title was set.
     */
    @Override
    public String toString() {
        return title;
    }
}
