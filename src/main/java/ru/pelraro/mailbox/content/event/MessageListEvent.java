/*
 * Loads the messages of a container identified by a Long id. MessageDescriptor serves as the
 * header field filter for the item cache.
 */
package ru.pelraro.mailbox.content.event;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.eventcache.descriptor.MessageDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessageListEvent")
public class MessageListEvent extends ConcreteMailItemsEvent<MailMessage, Long> {
    private static final long serialVersionUID = 7847502030699951262L;

    public MessageListEvent(MailItemsFragment owner, Params<Long> params) {
        super(owner, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<MailMessage, Long, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        // The container id and meta-thread flag both come from the Params given at construction
        // and go to loadMessages unchanged.
        return dataManager.loadMessages(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
