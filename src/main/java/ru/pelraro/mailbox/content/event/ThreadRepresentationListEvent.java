/*
 * Loads thread representations for a folder identified by a Long id. RepresentationDescriptor
 * serves as the header field filter for the item cache.
 */
package ru.pelraro.mailbox.content.event;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.eventcache.descriptor.RepresentationDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadRepresentationListEvent")
public class ThreadRepresentationListEvent extends ConcreteMailItemsEvent<MailThreadRepresentation, Long> {
    private static final long serialVersionUID = 2517634917456238375L;

    public ThreadRepresentationListEvent(MailItemsFragment owner, Params<Long> params) {
        super(owner, params, new RepresentationDescriptor());
    }

    @Override
    protected LoadItemsUseCase<MailThreadRepresentation, Long, MailItemsHolder<MailThreadRepresentation>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        // The folder id and meta-thread flag come from Params and go to
        // loadRepresentationsInFolder.
        return dataManager.loadRepresentationsInFolder(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
