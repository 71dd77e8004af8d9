/*
 * Binder interface that asks the mail app for OAuth display info and for its account list, each
 * keyed by a client key string. OAuthInfoServiceStub is the service side: onTransact checks the
 * interface token, reads the key, calls the abstract method and writes the reply. asInterface
 * gives a same-process caller the local object. Other callers get an OAuthInfoServiceProxy, which
 * writes the same token and key, sends the matching transaction code and reads the reply in the
 * same order. Stub and proxy must agree on the descriptor string, the codes and the parcel layout.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IOAuthInfoService extends IInterface {
    OAuthInfo getOAuthInfo(String clientKey) throws RemoteException;

    Bundle getAccounts(String clientKey) throws RemoteException;

    abstract class OAuthInfoServiceStub extends Binder implements IOAuthInfoService {
        public OAuthInfoServiceStub() {
            // Registering this object under the descriptor lets queryLocalInterface find it for
            // same-process callers.
            this.attachInterface(this, "ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
        }

        /**
         * A null binder gives null. A binder from another process has no local interface and is
         * wrapped in a proxy.
         */
        public static IOAuthInfoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj
                        .queryLocalInterface("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                return (iInterface != null && iInterface instanceof IOAuthInfoService)
                        ? (IOAuthInfoService) iInterface
                        : new OAuthInfoServiceProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                    result = true;
                    break;
                case TRANSACTION_getOAuthInfo:
                    // enforceInterface rejects data whose leading interface token differs from the
                    // descriptor.
                    data.enforceInterface("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                    OAuthInfo _result = this.getOAuthInfo(data.readString());
                    // Reply layout is the no-exception marker, then either 1 followed by the
                    // parcelled object, or 0 for null. The proxy reads it back in exactly this
                    // order.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                case TRANSACTION_getAccounts:
                    data.enforceInterface("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                    Bundle _arg0 = this.getAccounts(data.readString());
                    reply.writeNoException();
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        private static class OAuthInfoServiceProxy implements IOAuthInfoService {
            private IBinder remote;

            OAuthInfoServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public OAuthInfo getOAuthInfo(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                OAuthInfo result;
                try {
                    data.writeInterfaceToken("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                    data.writeString(token);
                    // A flags value of 0 makes the call synchronous, so reply is filled when
                    // transact returns.
                    this.remote.transact(TRANSACTION_getOAuthInfo, data, reply, 0);
                    // This throws if the reply carries an exception header instead of the
                    // no-exception marker.
                    reply.readException();
                    // A leading 0 means the service returned null, and no object follows.
                    if (reply.readInt() != 0) {
                        result = OAuthInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public Bundle getAccounts(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("ru.pelraro.mailapp.service.oauth.IOAuthInfoService");
                    data.writeString(token);
                    this.remote.transact(TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, with getOAuthInfo first and getAccounts second.
         * Stub and proxy both rely on this numbering.
         */
        static final int TRANSACTION_getOAuthInfo = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getAccounts = FIRST_CALL_TRANSACTION + 1;

    }
}
