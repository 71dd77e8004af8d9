package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.FolderAccessProcessor;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * A screen whose folder events run in its {@link MailFolderHost}. Work refused for a protected folder waits in
 * its {@link FolderAccessProcessor}, which asks for the folder's password and runs the work again once the
 * folder has been refreshed.
 */
public abstract class AccessActivity extends BaseMailActivity implements RefreshFolderListener, FolderAccessProcessor.Host,
        FolderLoginListener {

    private static final String EVENT_OWNER_TAG = "MailFolderHost";

    private final FolderAccessProcessor mFolderAccessProcessor = new FolderAccessProcessor();
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the host, so it is added only once;
        // commitNow makes it findable before subclasses post events.
        if (getEventOwner() == null) {
            getSupportFragmentManager().beginTransaction().add(new MailFolderHost(), EVENT_OWNER_TAG).commitNow();
        }
        mFolderAccessProcessor.setHost(this);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so work that runs again on resume already sees the screen as
        // resumed.
        mResumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so nothing run during the pause counts the screen as
        // resumed.
        mResumed = false;
        super.onPause();
    }

    public MailFolderHost getEventOwner() {
        return (MailFolderHost) getSupportFragmentManager().findFragmentByTag(EVENT_OWNER_TAG);
    }

    public void submitEvent(BaseAccessEvent event) {
        // Needs the host fragment that onCreate adds.
        getEventOwner().postEvent(event);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        // Unlike the base screen, which refuses the work, the processor holds it until the
        // folder's password is answered.
        mFolderAccessProcessor.onFolderAccessDenied(callBack, folder);
    }

    /**
     * The events refused for the folder tell their own owners; the screen itself keeps what it shows.
     */
    @Override
    public void onFolderAccessDenied() {
    }

    public void notifyFolderRefreshed(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderRefreshed(folder);
    }

    @Override
    public boolean isActivityResumed() {
        return mResumed;
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void addFragment(Fragment fragment, String tag) {
        // Allowing state loss lets the password prompt be added even after the state was saved.
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderLoginCompleted(folder);
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginDenied() {
        mFolderAccessProcessor.onFolderLoginDenied();
    }
}
