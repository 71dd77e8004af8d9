package ru.pelraro.mailapp.service.oauth;

import android.content.ServiceConnection;
import android.support.annotation.Nullable;

/**
 * What the SDK does with a connection to a service of the mail app once it has the service's answer:
 * typically unbind it and hand the data on.
 */
public interface ConnectionStrategy {
    /**
     * The data is null on REMOTE_ERROR, and the connection given is the one to unbind.
     */
    void onResult(ServiceConnection connection, OperationStatus status, @Nullable Object data);
}
