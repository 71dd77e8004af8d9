package ru.pelraro.mailapp.service.oauth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Connection of the OAuth SDK to a service of the mail app: once bound it asks the service for its data and
 * hands the data with its status to the strategy; a failed call is a remote error.
 */
public abstract class BaseServiceConnection<S, D> implements ServiceConnection {

    private final ConnectionStrategy mStrategy;

    BaseServiceConnection(ConnectionStrategy strategy) {
        mStrategy = strategy;
    }

    /**
     * Turns the raw binder into the typed service interface that fetchInfo calls.
     */
    abstract S asServiceInterface(IBinder binder);

    abstract D fetchInfo(S service) throws RemoteException;

    /**
     * The returned count decides the status passed to the strategy.
     */
    abstract int extractEntranceCount(D data);

    abstract D passThrough(D data);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // The order matters: get the interface, fetch the data, derive the status from it,
            // then hand on the passed-through data.
            D data = fetchInfo(asServiceInterface(binder));
            mStrategy.onResult(this, OperationStatus.from(extractEntranceCount(data)), passThrough(data));
        } catch (RemoteException e) {
            // A failed remote call hands on null data; runtime exceptions are not caught.
            mStrategy.onResult(this, OperationStatus.REMOTE_ERROR, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
