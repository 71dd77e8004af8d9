package ru.pelraro.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.config.translations.LayoutInflaterInstaller;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * Base of the app's screens; it resolves the access errors of the work its screens start. Work that finds the
 * screen paused runs again when it resumes. Sign-in, folder passwords, PIN and permission requests are other
 * screens' parts, so such work is refused here; work the data layer cannot do at all is cancelled. Its views show
 * the server's strings.
 */
public abstract class BaseMailActivity extends AppCompatActivity implements AccessibilityErrorDelegate {
    /**
     * Work that found the screen paused, in arrival order; each callback runs once, on the next
     * resume.
     */
    private final List<AccessCallBack> waitingForResume = new ArrayList<>();

    /**
     * Whether this screen is the root of its task, so that nothing older can be left behind it.
     */
    public boolean isCleanTask() {
        return isTaskRoot();
    }

    public DataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so every view inflated from then on goes through it.
        LayoutInflaterInstaller.install(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The application's resources, so that the server's strings reach this screen's views.
     */
    @Override
    public Resources getResources() {
        // getApplication() is null before the activity is attached; the activity's own resources
        // serve then.
        return getApplication() == null ? super.getResources() : ((MailApplication) getApplication()).getResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A copy is run and the list cleared first: a callback that finds the screen paused again
        // queues itself anew without changing the list being iterated.
        List<AccessCallBack> waiting = new ArrayList<>(waitingForResume);
        waitingForResume.clear();
        for (AccessCallBack callBack : waiting) {
            callBack.onAccessed();
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        waitingForResume.add(callBack);
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        // Refused, not cancelled: the work's own refusal handling runs.
        callBack.onAccessDenied();
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        callBack.onAccessDenied();
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        callBack.onAccessDenied();
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        callBack.onAccessDenied();
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        callBack.onAccessDenied();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        // Cancelled, not refused: the data layer cannot do this work at all.
        callBack.onCancelled();
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        callBack.onCancelled();
    }
}
