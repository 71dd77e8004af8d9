package ru.pelraro.mailapp.service;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Recoverable;

/**
 * An access event of the mail service: the service is its owner, and the event is done for the service once its
 * work has completed. It is not kept with any saved state.
 */
abstract class ServiceAccessEvent extends BaseAccessEvent<MailServiceImpl, DataManager.OnCompleteListener> {

    private static final long serialVersionUID = 1L;

    ServiceAccessEvent(MailServiceImpl service) {
        // Recoverable.False keeps the event out of saved state.
        super(service, new Recoverable.False());
    }

    MailServiceImpl getService() {
        return getOwner();
    }

    @NonNull
    @Override
    protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailServiceImpl service) {
        return new DataManager.OnCompleteListener() {
            @Override
            public void onCompleted() {
                service.onEventFinished(ServiceAccessEvent.this);
            }
        };
    }
}
