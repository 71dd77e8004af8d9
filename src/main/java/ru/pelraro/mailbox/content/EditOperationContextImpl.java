/*
 * An immutable holder for EditOperationContext values. The shorter constructors default to no
 * folders, no newsletters and not a search context.
 */
package ru.pelraro.mailbox.content;

/**
 * Simple implementation of EditOperationContext.
 */
public class EditOperationContextImpl implements EditOperationContext {

    private static final long serialVersionUID = -509311453129370136L;

    private final long[] mFolders;

    private final boolean mHasNewsletters;

    private final boolean mIsSearchContext;

    public EditOperationContextImpl(long[] folders, boolean hasNewsLetters, boolean isSearchContext) {
        // The array is cloned both on the way in and on the way out, so callers cannot change the
        // stored folder ids. A null array throws NullPointerException here.
        mFolders = folders.clone();
        mHasNewsletters = hasNewsLetters;
        mIsSearchContext = isSearchContext;
    }

    public EditOperationContextImpl(long[] folders, boolean hasNewsLetters) {
        this(folders, hasNewsLetters, false);
    }

    public EditOperationContextImpl(boolean hasNewsLetters) {
        this(new long[0], hasNewsLetters, false);
    }

    public EditOperationContextImpl() {
        this(new long[0], false, false);
    }

    @Override
    public long[] getFolders() {
        return mFolders.clone();
    }

    @Override
    public boolean hasNewsletters() {
        return mHasNewsletters;
    }

    @Override
    public boolean isSearchContext() {
        return mIsSearchContext;
    }
}
