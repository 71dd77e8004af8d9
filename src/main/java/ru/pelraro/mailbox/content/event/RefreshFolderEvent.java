/*
 * Asks the messages loader to refresh one folder in the background, then tells the host's access
 * activity once the refresh ends, whether it succeeded or failed. access builds the request and
 * registers this event as its completion callback. getCallHandler supplies the listener whose
 * success and error paths both lead to the same notification.
 */
package ru.pelraro.mailbox.content.event;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.HeaderEventError;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.MailFolderHost;

public class RefreshFolderEvent extends FragmentAccessEvent<MailFolderHost, DataManager.HeaderEventListener> {

    private static final long serialVersionUID = 5620501164534738590L;
    /**
     * Supplies both the folder id for the refresh and the folder reported back when it ends.
     */
    private final MailBoxFolder mFolder;

    public RefreshFolderEvent(MailFolderHost owner, MailBoxFolder folder) {
        super(owner);
        mFolder = folder;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        getDataManagerOrThrow().getMessagesLoader()
                .refresh(mFolder.getId())
                .withAccessCallBack(accessCallBack)
                .withCompleteCallback(this)
                .withoutAllFoldersAccessCheck()
                .requestInitiator(RequestInitiator.BACKGROUND)
                .load();
    }

    @NonNull
    @Override
    protected DataManager.HeaderEventListener getCallHandler(@NonNull final MailFolderHost owner) {
        return new DataManager.HeaderEventListener() {
            @Override
            public void onSuccess(long lastOperationTime) {
                onCompleted();
            }

            @Override
            public void onError(HeaderEventError error, boolean startServiceFound) {
                // The error and startServiceFound values are ignored, so a failure notifies
                // exactly like a success.
                onCompleted();
            }

            private void onCompleted() {
                AccessActivity activity = owner.getAccessActivity();
                // getAccessActivity can return null, and then no notification is sent.
                if (activity != null) {
                    activity.notifyFolderRefreshed(mFolder);
                }
            }
        };
    }

}
