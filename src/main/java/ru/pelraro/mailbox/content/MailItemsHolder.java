/*
 * Pairs a list of mail items with an optional meta-thread position and bases equality, hashing and
 * toString on both. The list is stored as given, not copied, so later changes to it also change
 * what equals and hashCode return.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public class MailItemsHolder<T extends MailItem<?>> {

    private final List<T> mMailItems;
    @Nullable
    private final MetaThreadsPosition mMetaThreadsPosition;

    /**
     * Leaves the position null, exactly as passing null to the two-argument constructor would.
     */
    public MailItemsHolder(List<T> items) {
        mMailItems = items;
        mMetaThreadsPosition = null;
    }

    public MailItemsHolder(List<T> items, @Nullable MetaThreadsPosition metaThreadsPosition) {
        mMailItems = items;
        mMetaThreadsPosition = metaThreadsPosition;
    }

    public List<T> getItems() {
        return mMailItems;
    }

    @Nullable
    public MetaThreadsPosition getMetaThreadsPosition() {
        return mMetaThreadsPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailItemsHolder)) {
            return false;
        }
        MailItemsHolder<?> that = (MailItemsHolder<?>) o;
        // Objects.equals treats two nulls as equal, so holders without a position compare by their
        // lists alone; because the check uses instanceof, a subclass instance can equal a plain
        // holder.
        return Objects.equals(mMailItems, that.mMailItems) &&
                Objects.equals(mMetaThreadsPosition, that.mMetaThreadsPosition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMailItems, mMetaThreadsPosition);
    }

    @Override
    public String toString() {
        return "MailItemsHolder{" +
                "mMailItems=" + mMailItems +
                ", mMetaThreadsPosition=" + mMetaThreadsPosition +
                '}';
    }
}
