/*
 * Adapts an attachment editor's entries into the Attach collection that an advertising presenter
 * asks for, and converts every entry once, at construction.
 */
package ru.pelraro.fragments.mailbox;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailAttacheEntry;

public class AttachCollection implements AdvertisingPresenter.AttachesProvider {

    private final Collection<Attach> attaches;

    public AttachCollection(AttachmentsEditor attachmentsEditor) {
        // CollectionUtils.collect builds a new collection, so attachments added to the editor
        // later are not reflected here. Each MailAttacheEntry becomes an Attach made from its part
        // id and content id. The raw Transformer is why the cast is needed.
        this.attaches = CollectionUtils.collect(attachmentsEditor.getAttachments(), new Transformer() {
            @Override
            public Object transform(Object o) {
                return toAttach((MailAttacheEntry) o);
            }

            public Attach toAttach(MailAttacheEntry input) {
                return new Attach(input.getPartId(), input.getCid());
            }
        });
    }

    @Override
    public Collection<Attach> getAttaches() {
        return attaches;
    }
}
