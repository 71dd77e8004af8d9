/*
 * Copies a MailItemsHolder by copying its items list through the given item descriptor and
 * rebuilding its MetaThreadsPosition with the meta threads copied through MetaThreadDescriptor.
 * Hashing and equality are inherited. The text form is a size summary, not the contents.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.MetaThreadsPosition;

public class MailItemsHolderDescriptor<T extends MailItem<?>> extends BaseFieldDescriptor<MailItemsHolder<T>> {

    private final ListFieldDescriptor<T> mItemsDescriptor;
    private final ListFieldDescriptor<MetaThread> mMetaThreadDescriptor;

    public MailItemsHolderDescriptor(FieldDescriptor<T> itemsDescriptor) {
        mItemsDescriptor = new ListFieldDescriptor<>(itemsDescriptor);
        mMetaThreadDescriptor = new ListFieldDescriptor<>(new MetaThreadDescriptor());
    }

    @Override
    public MailItemsHolder<T> copy(MailItemsHolder<T> obj) {
        // Both parts are rebuilt before the new holder is constructed, so the holder receives the
        // copied list, not the original one.
        return new MailItemsHolder<>(mItemsDescriptor.copy(obj.getItems()), copyMetaThreadsPosition(obj.getMetaThreadsPosition()));
    }

    private MetaThreadsPosition copyMetaThreadsPosition(MetaThreadsPosition metaThreadsPosition) {
        // A null position stays null. The positions and item count are handed to the new
        // MetaThreadsPosition as they are; only the meta threads list is copied element by
        // element.
        return metaThreadsPosition != null ? new MetaThreadsPosition(mMetaThreadDescriptor.copy(metaThreadsPosition.getMetaThreads()),
                metaThreadsPosition.getPositions(), metaThreadsPosition.getItemCount()) : null;
    }

    @Override
    public String string(MailItemsHolder<T> holder) {
        String metaThreadSize =
                holder.getMetaThreadsPosition() != null ? Integer.toString(holder.getMetaThreadsPosition().getMetaThreads().size()) : "absent";
        // For 20 items and 3 meta threads this gives MailItemsHolder{mailItemsSize=20,
        // metaThreadSize=3}; without a position, metaThreadSize=absent.
        return "MailItemsHolder{" +
                "mailItemsSize=" + holder.getItems().size() +
                ", metaThreadSize=" + metaThreadSize +
                "}";
    }
}
