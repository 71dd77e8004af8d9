/*
 * Background service that carries out mail actions started from notification intents: marking,
 * deleting, archiving, spam and voice replies. Each start intent first clears its notification,
 * then handleIntent picks a method by action string, and that method wraps the work in a
 * ServiceAccessEvent subclass passed to dispatchEvent. The event is registered in eventWatcher and
 * run through SimpleAccessor, where it drives a CommonDataManager Editor. On completion it calls
 * onEventFinished, and the service stops once no events remain. Access failures reported to an
 * event are forwarded back here and shown as error notifications.
 */
package ru.pelraro.mailapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessEvent;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DataManagerAccessProcessor;
import ru.pelraro.mailbox.content.DetachableWatcher;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FolderResolveProcessor;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.QuasiHashSetDetachableWatcher;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.SimpleAccessorWrapper;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

@LogConfig(logLevel = Level.D, logTag = "MailServiceImpl")
public class MailServiceImpl extends Service implements AccessibilityErrorDelegate, DataManagerAccessProcessor.Host,
        FolderResolveProcessor.Host {

    /**
     * Holds the events currently running. Its size decides in onEventFinished when the service may
     * stop, and onDestroy detaches it.
     */
    private final DetachableWatcher<MailServiceImpl> eventWatcher = new QuasiHashSetDetachableWatcher<>();
    private final DataManagerAccessProcessor accessProcessor = new DataManagerAccessProcessor();
    private final FolderResolveProcessor folderResolveProcessor = new FolderResolveProcessor();
    /**
     * Created in onCreate from this service and the application's data manager. Every dispatched
     * event is run through it.
     */
    private SimpleAccessor simpleAccessor;
    /**
     * Start id of the most recent onStartCommand. stopSelf(startId) stops the service only if no
     * newer start request has arrived since, so a later intent is not cut off.
     */
    private int startId;
    /**
     * False until onCreate finishes and again after onDestroy. dispatchEvent ignores events while
     * it is false.
     */
    private boolean ready;
    /**
     * Account of the latest handled intent. The pin, permission and accessibility error
     * notifications use it, so with overlapping intents they name the newest account.
     */
    private String account;
    private CommonDataManager dataManager;
    private static final Log log = Log.getLog(MailServiceImpl.class);

    @Override
    public DataManager getDataManager() {
        return getCommonDataManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any event is dispatched, because the accessor and both processors depend
        // on the manager and host set here.
        dataManager = ((MailApplication) getApplication()).getDataManager();
        accessProcessor.setHost(this);
        folderResolveProcessor.setHost(this);
        simpleAccessor = new SimpleAccessorWrapper(new SimpleAccessor(this, dataManager));
        ready = true;
    }

    void dispatchEvent(ServiceAccessEvent event) {
        // An event starts only if addOrThrow returns this very instance; any other result leaves
        // it unattached and not run. onAttach hands the event this service before access(event,
        // event) runs it, with the event also acting as its own callback.
        if (ready && eventWatcher.addOrThrow(event) == event) {
            event.onAttach(this);
            simpleAccessor.access(event, event);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Saved for onEventFinished, which stops the service using the latest id.
        this.startId = startId;
        // A null intent carries no action, so this start request is closed at once.
        if (intent == null) {
            stopSelf(startId);
        } else {
            handleIntent(intent);
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated unless new
        // intents are pending.
        return START_NOT_STICKY;
    }

    void handleIntent(Intent intent) {
        // getAccount throws IllegalArgumentException for a missing or empty account, before any
        // notification is cleared.
        account = getAccount(intent);
        // Read directly rather than through getMails, so the list can still be null when it
        // reaches the notification builder.
        String[] mails = intent.getStringArrayExtra("mails");
        ClearNotificationParams clearNotificationParams = new ClearNotificationParams.Builder(account).setMessageIds
                (mails).build();
        // The notification is cleared before the action is checked, so even an unknown action
        // removes it before the exception below.
        NotificationHandler.from(getContext()).clearNotification(clearNotificationParams);
        String action = intent.getAction();
        log.d("action = " + action);
        // Each known action requires a non-empty mails extra via getMails. MARK_READ_MAIL and
        // MARK_READ_MAIL_SINGLE both end in the same UNREAD_UNSET mark and differ only in their
        // analytics label.
        if ("ru.pelraro.mailapp.service.MARK_READ_MAIL".equals(action)) {
            markRead(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.MARK_READ_MAIL_SINGLE".equals(action)) {
            markSingle(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.REMOVE_MAIL".equals(action)) {
            deleteMails(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.MARK_FLAG_MAIL".equals(action)) {
            flagMails(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.MARK_SPAM_MAIL".equals(action)) {
            markSpam(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.ARCHIVE_MAIL".equals(action)) {
            archiveMails(account, getMails(intent));
        } else if ("ru.pelraro.mailapp.service.REPLY_MAIL".equals(action)) {
            handleReply(intent, account);
        } else {
            // The exception propagates out of onStartCommand.
            throw new IllegalArgumentException("unknown action in intent " + action);
        }
    }

    @Analytics
    public void markSingle(String account, String... mails) {
        markUnread(account, mails);
        Map<String, String> lMap = new LinkedHashMap<>();
        lMap.put("Action", String.valueOf("MarkSingle"));
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("Push_Action", lMap);
        }
    }

    private void markUnread(String account, String[] mails) {
        // UNREAD_UNSET is the MarkOperation applied for both read actions.
        dispatchEvent(new MarkMailsEvent(this, account, MarkOperation.UNREAD_UNSET, mails));
    }

    private void handleReply(Intent intent, String account) {
        String[] mails = getMails(intent);
        // Exactly one mail id is required; for example, mails = {a, b} throws with mails.length=2.
        if (mails.length != 1) {
            throw new IllegalArgumentException("Can reply only 1 message, mails.length=" + mails.length);
        }
        String reply = getVoiceReply(intent);
        // An empty or missing voice reply dispatches no event.
        if (!TextUtils.isEmpty(reply)) {
            reply(account, mails[0], reply);
        }
    }

    String getAccount(Intent intent) {
        String account = intent.getStringExtra("account");
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("Empty account in intent " + intent);
        }
        return account;
    }

    String[] getMails(Intent intent) {
        String[] mails = intent.getStringArrayExtra("mails");
        if (mails == null || mails.length == 0) {
            throw new IllegalArgumentException("Empty mails array in intent " + intent);
        }
        return mails;
    }

    private static String getVoiceReply(Intent intent) {
        // The RemoteInput results are null when the intent carries no remote input. In that case
        // the reply is the empty string and handleReply skips it.
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        return results != null ? results.getCharSequence("extra_voice_reply").toString() : "";
    }

    void onEventFinished(AccessEvent<MailServiceImpl> event) {
        // The service stops only after every running event has finished. With two events in
        // flight, the first completion leaves size 1 and the second brings it to 0.
        eventWatcher.remove(event);
        if (eventWatcher.size() == 0) {
            stopSelf(startId);
        }
    }

    public CommonDataManager getCommonDataManager() {
        return dataManager;
    }

    /**
     * Every move goes through a MoveMailsEvent. deleteMails and archiveMails differ only in the
     * target folder id they pass.
     */
    private void moveMails(String account, long folderId, String... ids) {
        dispatchEvent(new MoveMailsEvent(this, account, folderId, ids));
    }

    @Analytics
    public void deleteMails(String account, String... mails) {
        // Delete is carried out as a move into folder id 500002L.
        moveMails(account, 500002L, mails);
        Map<String, String> lMap = new LinkedHashMap<>();
        lMap.put("Action", String.valueOf("Delete"));
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("Push_Action", lMap);
        }
    }

    @Analytics
    public void markRead(String account, String... mails) {
        markUnread(account, mails);
        Map<String, String> lMap = new LinkedHashMap<>();
        lMap.put("Action", String.valueOf("MarkRead"));
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("Push_Action", lMap);
        }
    }

    /**
     * Sets the flag mark. No analytics event is tracked for this action.
     */
    public void flagMails(String account, String... mails) {
        dispatchEvent(new MarkMailsEvent(this, account, MarkOperation.FLAG_SET, mails));
    }

    @Analytics
    public void markSpam(String account, String... mails) {
        // Spam goes through the editor's spam() call rather than a move or mark.
        dispatchEvent(new MarkSpamEvent(this, account, mails));
        Map<String, String> lMap = new LinkedHashMap<>();
        lMap.put("Action", String.valueOf("MarkSpam"));
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("Push_Action", lMap);
        }
    }

    public void archiveMails(String account, String... mails) {
        // Archiving is a move into folder id 500009L, with no analytics event.
        moveMails(account, 500009L, mails);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Analytics
    public void reply(String account, String mailId, String reply) {
        dispatchEvent(new ReplyEvent(this, account, mailId, reply));
        Map<String, String> lMap = new LinkedHashMap<>();
        lMap.put("Action", String.valueOf("Reply"));
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("Push_Action", lMap);
        }
    }

    @Override
    @Analytics
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        log.d("onAuthAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.notification_error_need_login);
        // A null profile gives a null account in the notification. The folder id argument is 0L
        // here, as in the other errors not tied to a folder.
        String account = profile != null ? profile.getLogin() : null;
        NotificationHandler.from(this).showErrorNotification(title, message, account, 0L);
        Map<String, String> lMap = new LinkedHashMap<>();
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("LoginRequired_Error", lMap);
        }
    }

    @Override
    @Analytics
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        log.d("onFolderAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.notification_error_need_open_folder);
        // Unlike the other errors, this notification carries the folder's own account name and id.
        NotificationHandler.from(this).showErrorNotification(title, message, folder.getAccountName(), folder
                .getId());
        Map<String, String> lMap = new LinkedHashMap<>();
        if (!((Object) this instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(this).trackEvent("FolderPassRequired_Error", lMap);
        }
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        log.d("onPinAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.pin_required);
        // Uses the account field from the latest handled intent, not anything taken from the
        // callback.
        NotificationHandler.from(this).showErrorNotification(title, message, account, 0L);
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        log.d("onPermissionDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.permission_required);
        NotificationHandler.from(this).showErrorNotification(title, message, account, 0L);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        log.w("Data manager not ready");
        // Delegated to accessProcessor, whose host was set to this service in onCreate.
        accessProcessor.onDataManagerNotReady(callBack, dataManager);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        // Only the folder id is passed on; the callback is not used.
        folderResolveProcessor.onCannotResolveFolder(folderId);
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        log.d("onFolderAccessDenied");
        String title = getString(R.string.notification_error_title);
        String message = getString(R.string.accessibility_error);
        NotificationHandler.from(this).showErrorNotification(title, message, account, 0L);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        // Shows the same accessibility error notification.
        onAccessibilityException(callBack);
    }

    @Override
    public void onDestroy() {
        // Cleared first so that dispatchEvent ignores anything arriving during teardown.
        ready = false;
        // Detaches the tracked events. BaseServiceEvent checks getService() for null before each
        // forward.
        eventWatcher.detach();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Both processors' Host interfaces obtain their context through this method.
        return this;
    }

    /**
     * Sends a voice reply text for one mail through CommonDataManager.
     */
    static class ReplyEvent extends BaseServiceEvent {

        private final String mAccount;
        private final String mMailId;
        private final String mReplyVoiceInput;
        private static final long serialVersionUID = -1973671174357659153L;

        ReplyEvent(MailServiceImpl service, String account, String mailId, String reply) {
            super(service);
            mAccount = account;
            mMailId = mailId;
            mReplyVoiceInput = reply;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // The event passes itself as the last argument, so the data manager can report back
            // through the BaseServiceEvent callbacks.
            getService().getCommonDataManager().replyMailMessage(callBackHolder, mAccount, mMailId,
                    mReplyVoiceInput, this);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (this == o) {
                result = true;
            } else if (o instanceof ReplyEvent) {
                ReplyEvent that = (ReplyEvent) o;
                if (mAccount != null ? mAccount.equals(that.mAccount) : that.mAccount == null) {
                    if (mMailId != null ? mMailId.equals(that.mMailId) : that.mMailId == null) {
                        result = mReplyVoiceInput != null ? mReplyVoiceInput.equals(that.mReplyVoiceInput) :
                                that.mReplyVoiceInput == null;
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // With field hashes a, b and c, the result is 31*(31*a+b)+c, and a null field counts
            // as 0.
            int result = mAccount != null ? mAccount.hashCode() : 0;
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mReplyVoiceInput != null ? mReplyVoiceInput.hashCode() : 0);
            return result;
        }
    }

    /**
     * Marks mails as spam. Unlike ReplyEvent and MoveMailsEvent, it defines no equals or hashCode
     * of its own.
     */
    static class MarkSpamEvent extends BaseServiceEvent {

        private final String mAccount;
        private final String[] mMails;
        private static final long serialVersionUID = -6677868099468523929L;

        MarkSpamEvent(MailServiceImpl service, String account, String... mails) {
            super(service);
            mAccount = account;
            mMails = mails;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            Editor<?> editor = new EditorFactory.MailsEditorFactory(mMails).edit(getService()
                    .getCommonDataManager());
            // The profile is built from the account name alone, and the access check is skipped
            // for the data manager's current folder. spam() is called last, after the profile,
            // access callback and complete listener have been set on the editor.
            editor.withCustomProfile(new MailboxProfile(mAccount, null))
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentFolderId())
                    .withAccessCallBack(callBackHolder)
                    .withCompleteListener(this)
                    .spam();
        }
    }

    /**
     * Moves mails into a target folder id; used for both delete and archive.
     */
    static class MoveMailsEvent extends BaseServiceEvent {

        private final String mAccount;
        private final long mFolder;
        private final String[] mMails;
        private static final long serialVersionUID = -8883068541021731300L;

        MoveMailsEvent(MailServiceImpl service, String account, long folder, String... mails) {
            super(service);
            mAccount = account;
            mFolder = folder;
            mMails = mails;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            Editor<?> editor = new EditorFactory.MailsEditorFactory(mMails).edit(getService()
                    .getCommonDataManager());
            // Same editor setup as the other events, ending in a move to mFolder.
            editor.withCustomProfile(new MailboxProfile(mAccount, null)).withCompleteListener(this)
                    .withAccessCallBack(callBackHolder)
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentFolderId())
                    .move(mFolder);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (this == o) {
                result = true;
            } else if (o instanceof MoveMailsEvent) {
                MoveMailsEvent event = (MoveMailsEvent) o;
                if (mFolder == event.mFolder && (mAccount != null ?
                        mAccount.equals(event.mAccount) : event.mAccount == null)) {
                    result = Arrays.equals(mMails, event.mMails);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = mAccount != null ? mAccount.hashCode() : 0;
            // Folds the long into an int the same way Long.hashCode does: the high 32 bits are
            // XORed into the low ones. As a result, a folder id below 2^31 contributes its own
            // value.
            result = 31 * result + (int) (mFolder ^ (mFolder >>> 32));
            result = 31 * result + Arrays.hashCode(mMails);
            return result;
        }
    }

    /**
     * Applies a MarkOperation to mails; shared by the read, single-read and flag actions.
     */
    static class MarkMailsEvent extends BaseServiceEvent {

        private final String mAccount;
        private final String[] mMails;
        private final MarkOperation mMethod;
        private static final long serialVersionUID = -4420548905855566467L;

        MarkMailsEvent(MailServiceImpl service, String account,
                MarkOperation method, String... mails) {
            super(service);
            mAccount = account;
            mMails = mails;
            mMethod = method;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            Editor<?> editor = new EditorFactory.MailsEditorFactory(mMails).edit(getService()
                    .getCommonDataManager());
            editor.withCustomProfile(new MailboxProfile(mAccount, null))
                    .withCompleteListener(this)
                    .withAccessCallBack(callBackHolder)
                    .withoutAccessCheck(getService().getCommonDataManager().getCurrentFolderId())
                    .mark(mMethod);
        }
    }

    /**
     * Common base for the service events. It turns data-manager completion into onEventFinished
     * and relays each access-failure callback to the service.
     */
    abstract static class BaseServiceEvent extends ServiceAccessEvent implements DataManager.Callback<DataManager
            .OnCompleteListener> {

        private static final long serialVersionUID = 3207271937949135504L;

        public BaseServiceEvent(MailServiceImpl service) {
            super(service);
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {
            // The listener handed to call.call removes this event from the service's watcher
            // through onEventFinished. Nothing happens if the service is already gone.
            call.call(new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    if (getService() != null) {
                        getService().onEventFinished(BaseServiceEvent.this);
                    }
                }
            });
        }

        @Override
        public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
            // Each relay below checks getService() first, so a callback arriving after the service
            // reference is gone is dropped.
            if (getService() != null) {
                getService().onAuthAccessDenied(callBack, profile);
            }
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
            if (getService() != null) {
                getService().onFolderAccessDenied(callBack, folder);
            }
        }

        @Override
        public void onPinAccessDenied(AccessCallBack callBack) {
            if (getService() != null) {
                getService().onPinAccessDenied(callBack);
            }
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
            if (getService() != null) {
                getService().onPermissionDenied(callBack, permissions);
            }
        }

        @Override
        public void onAccessibilityException(AccessCallBack callBack) {
            if (getService() != null) {
                getService().onAccessibilityException(callBack);
            }
        }

        @Override
        public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
            if (getService() != null) {
                getService().onDataManagerNotReady(callBack, dataManager);
            }
        }

        @Override
        public void onActivityNotResumed(AccessCallBack callBack) {
            // Goes straight to the service's onAccessibilityException, which is the same result
            // the service's own onActivityNotResumed produces.
            if (getService() != null) {
                getService().onAccessibilityException(callBack);
            }
        }

        @Override
        public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
            if (getService() != null) {
                getService().onCannotResolveFolder(callBack, folderId);
            }
        }
    }
}
