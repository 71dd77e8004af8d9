/*
 * Adapts BaseServiceConnection to IOAuthInfoService. It converts the bound binder with
 * asInterface, fetches OAuthInfo by client id, and returns the fetched object unchanged.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.IBinder;
import android.os.RemoteException;

public class OAuthInfoServiceConnection extends BaseServiceConnection<IOAuthInfoService, OAuthInfo>
{

    public OAuthInfoServiceConnection(ConnectionStrategy startStrategy)
    {
        super(startStrategy);
    }

    @Override
    IOAuthInfoService asServiceInterface(IBinder binder)
    {
        return IOAuthInfoService.OAuthInfoServiceStub.asInterface(binder);
    }

    @Override
    OAuthInfo fetchInfo(IOAuthInfoService dataService) throws RemoteException
    {
        return dataService.getOAuthInfo(ru.pelraro.auth.sdk.a.b().c().getClientId());
    }

    @Override
    int extractEntranceCount(OAuthInfo dataObj)
    {
        // The value supplied as the entrance count is the OAuthInfo result code.
        return dataObj.getResultCode();
    }

    @Override
    OAuthInfo passThrough(OAuthInfo dataObj)
    {
        return dataObj;
    }
}
