/*
 * Copies a MailThreadRepresentation by passing it to its constructor. Hashing, equality and text
 * come from BaseFieldDescriptor.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MailThreadRepresentation;

public class RepresentationDescriptor extends BaseFieldDescriptor<MailThreadRepresentation> {

    @Override
    public MailThreadRepresentation copy(MailThreadRepresentation obj) {
        return new MailThreadRepresentation(obj);
    }
}
