package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

/**
 * What a filter screen saves: the senders' addresses and the folder their mail goes into.
 */
public class FilterParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] mFrom;
    /**
     * The id of the folder the senders' mail goes into.
     */
    private final long mFolderId;

    /**
     * The array is stored as given and is not copied.
     */
    public FilterParameters(String[] from, long folderId) {
        mFrom = from;
        mFolderId = folderId;
    }

    public String[] getFrom() {
        return mFrom;
    }

    public long getFolderId() {
        return mFolderId;
    }
}
