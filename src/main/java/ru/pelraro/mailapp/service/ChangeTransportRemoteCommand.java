/*
 * Remote command that switches the transport type of a stored mailbox account. It takes the
 * account name and the transport name from intent extras, and RemoteExecution registers it as
 * CHANGE_TRANSPORT.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ChangeTransportRemoteCommand")
class ChangeTransportRemoteCommand implements RemoteExecution.RemoteCommand {

    private static final Log log = Log.getLog(ChangeTransportRemoteCommand.class);

    @Override
    public void execute(Context context, Intent intent) {
        String account = intent.getStringExtra("account");
        String transportType = intent.getStringExtra("transport");
        log.d("execute, account = " + account + ", transport = " + transportType);
        // Both extras must be non-empty. Otherwise the intent is only logged and nothing changes.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(transportType)) {
            switchTransport(context, account, transportType);
        }
    }

    private void switchTransport(Context context, String account, String type) {
        CommonDataManager manager = CommonDataManager.from(context);
        MailboxProfile profile = manager.getAccountFromDB(account);
        // An account not found in the database is skipped without any error.
        if (profile != null) {
            // valueOf needs the exact enum constant name, so an unrecognised transport string
            // throws IllegalArgumentException. The profile returned by switchTransport is the one
            // saved through setAccount.
            manager.setAccount(profile.switchTransport(MailboxProfile.TransportType.valueOf(type)));
        }
    }
}
