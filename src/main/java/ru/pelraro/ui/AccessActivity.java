package ru.pelraro.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * A screen whose folder events run in its {@link MailFolderHost}. Work refused for a folder's access waits
 * and runs again once a refresh of a folder has ended.
 */
public abstract class AccessActivity extends BaseMailActivity implements RefreshFolderListener {

    private static final String EVENT_OWNER_TAG = "MailFolderHost";

    private final List<AccessCallBack> mWaitingForFolder = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getEventOwner() == null) {
            getSupportFragmentManager().beginTransaction().add(new MailFolderHost(), EVENT_OWNER_TAG).commitNow();
        }
    }

    public MailFolderHost getEventOwner() {
        return (MailFolderHost) getSupportFragmentManager().findFragmentByTag(EVENT_OWNER_TAG);
    }

    public void submitEvent(BaseAccessEvent event) {
        getEventOwner().postEvent(event);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        callBack.onAccessDenied();
        mWaitingForFolder.add(callBack);
    }

    public void notifyFolderRefreshed(MailBoxFolder folder) {
        List<AccessCallBack> waiting = new ArrayList<>(mWaitingForFolder);
        mWaitingForFolder.clear();
        for (AccessCallBack callBack : waiting) {
            callBack.onAccessed();
        }
    }
}
