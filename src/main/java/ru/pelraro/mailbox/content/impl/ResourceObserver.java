/*
 * Adapts ContentObserver: each content change calls onChanged, and getContentTypes reports the
 * types given at construction.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.ContentObserver;

/**
 * An observer of the content types given at construction.
 */
public abstract class ResourceObserver implements ContentObserver {

    private final String[] mContentTypes;

    public ResourceObserver(String... contentTypes) {
        // The varargs array is kept as given; calling with no types gives an empty array.
        mContentTypes = contentTypes;
    }

    public abstract void onChanged();

    @Override
    public void onContentChanged() {
        onChanged();
    }

    @Override
    public String[] getContentTypes() {
        return mContentTypes;
    }
}
