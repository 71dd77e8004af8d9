package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.eventcache.descriptor.BaseFieldDescriptor;
import ru.pelraro.mailbox.content.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.util.log.Log;

/**
 * Cache single field of collection of fields
 * @param <T> type of field
 * @param <L> type of listener where this field belongs
 */
public class CacheField<T, L> {

    /**
     * Decides equality, hashing, copying and log text for values of this field; the plain
     * constructor uses BaseFieldDescriptor.
     */
    private final FieldDescriptor<T> mDescriptor;
    private final Updater<T, L> mUpdater;
    private String mName;
    private T mValue;
    /**
     * False until the first update, so the first value is always delivered even if it hashes like
     * the default zero.
     */
    private boolean mIsInitialized;
    /**
     * Hash of the cached value, kept so a differing hash skips the full descriptor comparison.
     */
    private int mHashCode;

    public CacheField(String name, Updater<T, L> updater) {
        mName = name;
        mDescriptor = new BaseFieldDescriptor<T>();
        mUpdater = updater;
    }

    public CacheField(String name, FieldDescriptor<T> descriptor, Updater<T, L> updater) {
        mName = name;
        mDescriptor = descriptor;
        mUpdater = updater;
    }

    /**
     * Cache new value and notify callback if new value does not equal previous value
     * @return if callback notified
     */
    public boolean update(Log log, L listener, T newValue) {
        boolean cached;
        int newHashCode = mDescriptor.hashCode(newValue);
        if (mIsInitialized) {
            // Hash is checked first as a cheap filter; equal hashes still need descriptor equality
            // before the update is dropped.
            if (mHashCode != newHashCode || !mDescriptor.equals(mValue, newValue)) {
                cached = true;
                updateValue(log, listener, newValue, newHashCode);
            } else {
                cached = false;
                log.d("Value of " + mName + " is the same. Listener won't be notified.");
            }
        } else {
            cached = true;
            // Set before delivery, so a later updateCached replays this value even if the listener
            // call throws.
            mIsInitialized = true;
            updateValue(log, listener, newValue, newHashCode);
        }
        return cached;
    }

    /**
     * Return cached value back into callback
     */
    public void updateCached(Log log, L listener) {
        //We have update cached field only if we had previous successful updates
        if (mIsInitialized) {
            log.d("Notify listener of cached value: " + mName + " = " + mDescriptor.string(mValue));
            mUpdater.update(listener, mValue);
        }
    }

    private void updateValue(Log log, L listener, T newValue, int hashCode) {
        // Stores the descriptor's copy, not the caller's object, so later changes to the passed
        // value do not alter the cached one.
        mValue = mDescriptor.copy(newValue);
        mHashCode = hashCode;
        log.d("Value of " + mName + " is changed. Notify listener: " + mName + " = " + mDescriptor.string(mValue));
        mUpdater.update(listener, mValue);
    }
}
