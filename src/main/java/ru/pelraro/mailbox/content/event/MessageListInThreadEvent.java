/*
 * Loads the messages inside one thread, with the container identified by a String id.
 * MessageDescriptor filters the cached header fields.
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

@LogConfig(logLevel = Level.D, logTag = "MessageListInThreadEvent")
public class MessageListInThreadEvent extends ConcreteMailItemsEvent<MailMessage, String> {
    private static final long serialVersionUID = 4219115199803132665L;

    public MessageListInThreadEvent(MailItemsFragment owner, Params<String> params) {
        super(owner, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<MailMessage, String, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        // Passes the thread's String container id and the meta-thread flag from Params to
        // loadMessagesInThread.
        return dataManager.loadMessagesInThread(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
