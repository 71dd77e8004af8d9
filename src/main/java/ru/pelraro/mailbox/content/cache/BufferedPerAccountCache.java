/*
 * Keeps items of several accounts in one insertion-ordered map, with every access locked on the
 * cache. It hands out only the items of the profile the mailbox context currently has.
 */
package ru.pelraro.mailbox.content.cache;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;

/**
 * Items kept in memory by their generated key (K), each of an account and with an id of its own (ID); it hands
 * out the items of the context's account and tells observers when they change.
 */
public abstract class BufferedPerAccountCache<T, K, ID> {

    private final MailboxContext mContext;
    private final ResourceObservable mResourceObservable;
    /**
     * Insertion order is kept, and putting an existing key again keeps that key in its first
     * place.
     */
    private final Map<K, T> mItems = new LinkedHashMap<>();

    public BufferedPerAccountCache(MailboxContext context, ResourceObservable resourceObservable) {
        mContext = context;
        mResourceObservable = resourceObservable;
    }

    protected abstract String getAccount(@NonNull T item);

    protected abstract ID getOwnId(@NonNull T item);

    protected abstract K getGeneratedId(@NonNull T item);

    protected MailboxContext getContext() {
        return mContext;
    }

    public synchronized void putInternal(K key, T item) {
        mItems.put(key, item);
    }

    protected synchronized void removeInternal(K key) {
        mItems.remove(key);
    }

    protected synchronized void updateInternal(T item) {
        // The item must give the key it was stored under; otherwise it is added as a second entry.
        mItems.put(getGeneratedId(item), item);
    }

    /**
     * The items of the context's account.
     */
    public synchronized List<T> getAll() {
        // A new list is built on each call, so callers may change it.
        List<T> result = new ArrayList<>();
        // With no profile the account is null, and an item with an account never equals null, so
        // the list comes back empty.
        String account = mContext.getProfile() == null ? null : mContext.getProfile().getLogin();
        for (T item : mItems.values()) {
            if (getAccount(item).equals(account)) {
                result.add(item);
            }
        }
        return result;
    }

    protected void notifyChanged() {
    }

    protected void notifyResourceChanged(Uri uri) {
        mResourceObservable.notifyResourceChanged(uri);
    }
}
