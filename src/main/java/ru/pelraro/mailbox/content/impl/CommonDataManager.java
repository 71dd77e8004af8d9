/*
 * Central access point to the mail data. It reads accounts, folders, messages and filters from the
 * ORMLite database, sends server commands, and hands results to callers through pairs of Callback
 * and Call. The active account lives in a volatile MailboxContext, filled lazily from the first
 * stored profile and replaced whenever the profile or the folder changes. Commands run on the
 * arbiter from ArbiterFactory and report on the main thread through MainThreadExecutors;
 * submitRequest is the common path for that. Content changes go through notifyResourceChanged,
 * where the DoubledObjectCache may hold them back, and then reach the observers whose content
 * types match the uri's type.
 */
package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import org.json.JSONObject;

import java.sql.SQLException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.mailbox.cmd.CheckSendersInAddressBook;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.UndoController;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.cmd.database.LoadMessages;
import ru.pelraro.mailbox.cmd.database.LoadFolders;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.ParallelCommandGroup;
import ru.pelraro.mailbox.cmd.SingleCompleteListener;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.AgreeReceiveNewslettersCommand;
import ru.pelraro.mailbox.cmd.server.LoadAdsParametersCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SmartReplyCommand;
import ru.pelraro.mailbox.cmd.DownloadAttachesCommand;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.cmd.server.SaveToCloudCommand;
import ru.pelraro.mailbox.cmd.server.AttachLinksCommand;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.cmd.CancelAttachMoneyCommand;
import ru.pelraro.mailbox.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.mailbox.cmd.database.UpdateAttachMoney;
import ru.pelraro.mailbox.cmd.database.SelectAttachMoneyByContent;
import ru.pelraro.mailbox.cmd.SaveWebViewImageCommand;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdParamsKeys;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.SendMessageParams;
import ru.pelraro.mailbox.content.SendMessageProgressDetachable;
import ru.pelraro.mailbox.content.UseCaseAccessor;
import ru.pelraro.mailbox.content.usecase.LoadConcreteListUseCase;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.usecase.LoadAccountsUseCase;
import ru.pelraro.mailbox.content.usecase.LoadFoldersUseCase;
import ru.pelraro.mailbox.content.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.mailbox.content.usecase.LoadRepresentationUseCase;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.mailbox.content.usecase.SearchMessagesUseCase;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.AddFilterCommandGroup;
import ru.pelraro.mailbox.cmd.DeleteFiltersCommandGroup;
import ru.pelraro.mailbox.cmd.EditFilterCommandGroup;
import ru.pelraro.mailbox.cmd.FilterCommandGroupBase;
import ru.pelraro.mailbox.cmd.database.DeleteFolder;
import ru.pelraro.mailbox.cmd.database.SelectFilters;
import ru.pelraro.mailbox.cmd.server.DeleteFolderCommand;
import ru.pelraro.mailbox.cmd.server.FolderLoginCommand;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.SyncActionType;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.cache.DoubledObjectCache;
import ru.pelraro.mailbox.content.cache.MailListCache;
import ru.pelraro.mailbox.cmd.CheckContactExistsCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.InsertMailContent;
import ru.pelraro.mailbox.cmd.database.MailBodyFormatCommand;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.MessageContentRequest;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.Locator;

/**
 * The data manager of the app, one per process (see {@link #from(Context)}). Accounts and folders
 * are read from the database; the active account is the one last set, else the first stored
 * profile. Content changes reach observers on the main thread.
 */
@LogConfig(logLevel = Level.D, logTag = "CommonDataManager")
public class CommonDataManager implements DataManager {

    private static final Log LOG = Log.getLog(CommonDataManager.class);
    /**
     * How many of a folder's newest mails a check for new mail fetches the contents of.
     */
    private static final int PREFETCH_ON_CHECK_NEW_COUNT = 5;

    /**
     * A command run while the data manager starts up; it tells whether every stored account was
     * found in (or added to) the AccountManager.
     */
    public interface DataManagerInitializationCommand {
        boolean getAllAccountsInAccountManager();
    }

    /**
     * Only the application context is kept (see the constructor), so this long-lived object keeps
     * no activity alive.
     */
    private final Context mContext;
    /**
     * Moves observer and listener notifications onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists, so notifying can iterate while other threads add or remove entries,
     * without a ConcurrentModificationException. Each iteration sees a snapshot of the list.
     */
    private final List<ContentObserver> mObservers = new CopyOnWriteArrayList<>();
    private final List<ContextChangedListener> mContextListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a context set on one thread is seen by the next read on another. It is null
     * until it is first needed or set, and it is always replaced as a whole, never changed in
     * place.
     */
    private volatile MailboxContext mMailboxContext;
    private final MetaThreadManager mMetaThreadManager;
    private final SearchLoader mSearchLoader;
    private final MessagesLoader mMessagesLoader;
    private final ThreadsLoader mThreadsLoader;
    private final ThreadMessagesLoader mThreadMessagesLoader;
    private final AdsManager mAdsManager;
    private final MailEntitiesLoader mMailEntitiesLoader;
    private final MailListCache mCache;
    /**
     * The cache sends the notifications it releases back through notifyResourceChanged.
     */
    private final DoubledObjectCache mOriginalCache = new DoubledObjectCache(new DoubledObjectCache.Notifier() {
        @Override
        public void notifyChanged(Uri uri) {
            notifyResourceChanged(uri);
        }
    });

    private final MailManager mMailManager = new MailManager(this);
    private final ThreadManager mThreadManager = new ThreadManager(this);
    private final UndoController mUndoController = new UndoController();
    /**
     * Keys of the folders whose password the server accepted, in the form login/folderId. The set
     * is synchronized, so adds and lookups from different threads do not corrupt it. It is kept
     * only in memory, so a new process starts with every protected folder locked.
     */
    private final Set<String> mUnlockedFolders = Collections.synchronizedSet(new HashSet<String>());

    public CommonDataManager(Context context) {
        mContext = context.getApplicationContext();
        mMetaThreadManager = new MetaThreadManager(mContext);
        mSearchLoader = new SearchLoader(this);
        mMessagesLoader = new MessagesLoader(this);
        mThreadsLoader = new ThreadsLoader(this);
        mThreadMessagesLoader = new ThreadMessagesLoader(this);
        mAdsManager = new AdsManagerImpl(this);
        mMailEntitiesLoader = new MailEntitiesLoader(this);
        mCache = new MailListCache(mContext, this);
        // The first observer, so that the cache is emptied before the lists read it again.
        observe(mCache);
    }

    public static CommonDataManager from(Context context) {
        // The instance that the Locator gives for this context.
        return Locator.from(context).locate(CommonDataManager.class);
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * The active account's context; with no account stored, a context without a profile.
     */
    @Override
    public MailboxContext getMailboxContext() {
        // Made lazily from the first stored profile by order number. With no profile stored
        // nothing is kept, so the next call reads the database again.
        if (mMailboxContext == null) {
            List<MailboxProfile> profiles = getAccountsFromDB();
            if (profiles.isEmpty()) {
                return new BaseMailboxContext(null);
            }
            // Cached from here on. Later changes reach it only through setAccount,
            // setCurrentProfile, setCurrentFolderId or folderNotExists.
            mMailboxContext = new BaseMailboxContext(profiles.get(0));
        }
        return mMailboxContext;
    }

    @Override
    public String getActiveLogin() {
        MailboxProfile profile = getMailboxContext().getProfile();
        // Null when no account is stored.
        return profile == null ? null : profile.getLogin();
    }

    @Override
    public long getCurrentFolderId() {
        // 0 unless a folder was set, since the lazily made context uses the one-argument
        // constructor.
        return getMailboxContext().getFolderId();
    }

    /**
     * The distinct senders of the stored mails of the ids and of the threads of the ids.
     */
    public void getSenderNamesByIds(AccessCallBackHolder accessCallBack, List<String> mailIds, List<String> threadIds,
                                    Callback<SenderNamesLoadListener> callback) {
        // Repeated senders are dropped by a linear contains, and the order of first appearance in
        // the query result is kept.
        final List<String> names = new ArrayList<>();
        boolean failed = false;
        try {
            for (MailMessage message : selectMessages(mailIds, threadIds)) {
                if (!names.contains(message.getFrom())) {
                    names.add(message.getFrom());
                }
            }
        } catch (SQLException e) {
            LOG.e("Cannot read senders", e);
            // A read failure becomes onSenderNamesLoadFailed rather than an exception.
            failed = true;
        }
        final boolean error = failed;
        // The Call is built after the query has finished, so the handler sees either the complete
        // list or the failure.
        callback.handle(new Call<SenderNamesLoadListener>() {
            @Override
            public void call(SenderNamesLoadListener handler) {
                if (error) {
                    handler.onSenderNamesLoadFailed();
                } else {
                    handler.onSenderNamesLoaded(names.toArray(new String[0]));
                }
            }
        });
    }

    /**
     * How many stored mails the ids and the threads of the ids hold (newsletters only if asked), and of how many
     * threads.
     */
    public void getMessagesCount(AccessCallBackHolder accessCallBack, List<String> mailIds, List<String> threadIds,
                                 boolean newslettersOnly, Callback<MessagesCountLoadListener> callback) {
        int messages = 0;
        final List<String> threads = new ArrayList<>();
        boolean failed = false;
        try {
            for (MailMessage message : selectMessages(mailIds, threadIds)) {
                // A mail counts when no newsletter filter is asked for, or when it is a
                // newsletter.
                if (!newslettersOnly || message.isNewsletter()) {
                    messages++;
                    // Only threads named in threadIds are counted, each once. A mail picked by its
                    // own id adds to the mail count but not to the thread count. For example,
                    // mailIds [m1] with m1 in thread t9, and threadIds [t1] with two mails, give 3
                    // mails and 1 thread.
                    if (threadIds.contains(message.getMailThreadId()) && !threads.contains(message.getMailThreadId())) {
                        threads.add(message.getMailThreadId());
                    }
                }
            }
        } catch (SQLException e) {
            // A read failure becomes onMessagesCountLoadFailed.
            LOG.e("Cannot count messages", e);
            failed = true;
        }
        final boolean error = failed;
        final int messagesCount = messages;
        callback.handle(new Call<MessagesCountLoadListener>() {
            @Override
            public void call(MessagesCountLoadListener handler) {
                if (error) {
                    handler.onMessagesCountLoadFailed();
                } else {
                    handler.onMessagesCountLoaded(messagesCount, threads.size());
                }
            }
        });
    }

    /**
     * Removes the mails of the ids and of the threads of the ids (only the newsletters among them if asked), as
     * the remove-after-spam choice of a bulk spam edit asks.
     */
    public void removeSpamMessages(List<String> mailIds, List<String> threadIds, boolean newslettersOnly) {
        // Ids of the mails to remove, after the newsletter filter.
        List<String> ids = new ArrayList<>();
        try {
            for (MailMessage message : selectMessages(mailIds, threadIds)) {
                if (!newslettersOnly || message.isNewsletter()) {
                    ids.add(message.getId());
                }
            }
            // A failure of the read or of the edit ends in the log below, and the caller is not
            // told.
            new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{950L}, newslettersOnly), ids,
                    new ArrayList<String>(), new ArrayList<MetaThread>()).edit(this).remove();
        } catch (SQLException | AccessibilityException e) {
            LOG.e("Cannot remove spam messages", e);
        }
    }

    private List<MailMessage> selectMessages(List<String> mailIds, List<String> threadIds) throws SQLException {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(mContext, MailMessage.class);
        // Each id is wrapped in a SelectArg, so the values are bound as query parameters rather
        // than pasted into the SQL.
        List<SelectArg> ids = new ArrayList<>();
        for (String id : mailIds) {
            ids.add(new SelectArg(id));
        }
        List<SelectArg> threads = new ArrayList<>();
        for (String id : threadIds) {
            threads.add(new SelectArg(id));
        }
        // Matches mails of the active login whose own id is in mailIds or whose thread is in
        // threadIds. A mail that matches both ways is a single row, so it is returned once.
        com.j256.ormlite.stmt.Where<MailMessage, Integer> where = dao.queryBuilder().where();
        where.and(where.eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getActiveLogin())),
                where.or(where.in(MailMessage.COL_NAME_ID, ids.toArray()), where.in("thread_id", threads.toArray())));
        return where.query();
    }

    /**
     * Whether the list offers archiving in the current folder: everywhere but in the archive itself.
     */
    public boolean showArchiveActionInCurrentFolder() {
        return !MailBoxFolder.isAllMail(getCurrentFolderId());
    }

    /**
     * Whether the account archives instead of deleting: an OAuth account that has the All Mail folder (500009).
     */
    public boolean needArchiveAction() {
        MailboxProfile profile = getMailboxContext().getProfile();
        // The params carry whether folder 500009 is stored for the active login and the profile
        // type as text; the feature's requirements decide from them. getFolder is called without
        // callbacks, and a missing folder just makes the first value false.
        return profile != null && getMailboxContext().isFeatureSupported(MailFeature.GOOGLE_ARCHIVE_ACTION,
                new MailFeature.GoogleArchiveParams(getFolder(null, 500009L) != null, String.valueOf(profile.getType())));
    }

    /**
     * Makes the profile's account the active one and stores the profile.
     */
    public void setCurrentProfile(MailboxProfile profile) {
        // The context is replaced before setAccount runs, so setAccount sees this profile as
        // active and tells the context listeners. The folder id of the new context is 0.
        mMailboxContext = new BaseMailboxContext(profile);
        setAccount(profile);
    }

    /**
     * Makes the folder the active account's current one, without telling the context listeners.
     */
    public void setCurrentFolderId(long folderId) {
        // Without an active profile, the call changes nothing.
        MailboxProfile profile = getMailboxContext().getProfile();
        if (profile != null) {
            // A new context object each time, so holders of the old one keep the old folder.
            mMailboxContext = new BaseMailboxContext(profile, folderId);
        }
    }

    /**
     * Stores a profile without making its account the active one; the active account's context takes the stored
     * profile and keeps its folder, and its listeners hear of it on the main thread.
     */
    @Override
    public void setAccount(MailboxProfile profile) {
        try {
            // Profiles are keyed by login, so storing a login that is already stored replaces its
            // row.
            profileDao().createOrUpdate(profile);
        } catch (SQLException e) {
            // A failed store is only logged; the context update and the notifications below still
            // go ahead.
            LOG.e("Cannot store " + profile, e);
        }
        // For an account that is not active, only the accounts uri is notified.
        if (profile.getLogin().equals(getActiveLogin())) {
            mMailboxContext = new BaseMailboxContext(profile, getCurrentFolderId());
            // The listeners get the field as it is when the Runnable runs, which may already be a
            // newer context.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ContextChangedListener listener : mContextListeners) {
                        listener.onContextChanged(mMailboxContext);
                    }
                }
            });
        }
        // Observers of the accounts content type are told whether or not the profile was the
        // active one.
        notifyResourceChanged(Uri.parse("content://" + MailContentProvider.AUTHORITY + "/accounts"));
    }

    @Override
    public List<MailboxProfile> getAccounts() {
        return getAccountsFromDB();
    }

    /**
     * The stored profiles by their order number; empty if they cannot be read.
     */
    @Override
    public List<MailboxProfile> getAccountsFromDB() {
        try {
            // Sorted ascending by order_number, so the first entry is the one that
            // getMailboxContext picks by default.
            return profileDao().queryBuilder().orderBy("order_number", true).query();
        } catch (SQLException e) {
            LOG.e("Cannot read profiles", e);
            // A read failure looks like having no accounts; getMailboxContext then yields a
            // context without a profile.
            return new ArrayList<>();
        }
    }

    /**
     * The owner's first and last name kept in the account's user data; null when neither is known.
     */
    @Override
    public String getAccountFullName(String login) {
        AccountDataStore accounts = Authenticator.getAccountDataStore(mContext);
        // The account handle is built from the login and the app's account type.
        Account account = new Account(login, "com.my.mail");
        List<String> parts = new ArrayList<>();
        for (String key : Arrays.asList("account_key_first_name", "account_key_last_name")) {
            String part = accounts.getUserData(account, key);
            // Empty or missing parts are skipped. For example, first name "X" and last name "Y"
            // give "X Y", and "X" alone gives "X".
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" ", parts);
    }

    @Override
    public MailboxProfile getAccountFromDB(String login) {
        try {
            // Profiles are keyed by login.
            return profileDao().queryForId(login);
        } catch (SQLException e) {
            LOG.e("Cannot read profile " + login, e);
            // A read failure gives null, the same as an unknown login.
            return null;
        }
    }

    @Override
    public boolean isAccountAuthorized(String login) {
        AccountDataStore dataStore = Authenticator.getAccountDataStore(mContext);
        // Only accounts of the app's type are looked at, and an account missing from the store
        // counts as signed out.
        for (Account account : dataStore.getAccounts("com.my.mail")) {
            if (account.name.equals(login)) {
                // Signed in unless the flag holds the unauthorized marker, so a missing flag
                // counts as signed in.
                return !"value_unauthorized".equals(dataStore.getUserData(account, "key_unauthorized"));
            }
        }
        return false;
    }

    @Override
    public int getAccountUnreadCount(String login) {
        try {
            Dao<MailBoxFolder, Integer> dao = MailContentProvider.getDao(mContext, MailBoxFolder.class);
            int count = 0;
            // Sums the unread counts of the login's stored folders, skipping spam and trash. For
            // example, inbox 3, spam 5 and a user folder 2 give 5.
            for (MailBoxFolder folder : dao.queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, login)) {
                if (!MailBoxFolder.isSpam(folder) && !MailBoxFolder.isTrash(folder)) {
                    count += folder.getUnreadMessagesCount();
                }
            }
            return count;
        } catch (SQLException e) {
            LOG.e("Cannot count unread messages of " + login, e);
            // A read failure counts as zero unread.
            return 0;
        }
    }

    @Override
    public int getAccountsUnreadCount() {
        int count = 0;
        // Each account is queried on its own, so one that fails adds 0 instead of failing the
        // total.
        for (MailboxProfile profile : getAccountsFromDB()) {
            count += getAccountUnreadCount(profile.getLogin());
        }
        return count;
    }

    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder accessCallBack, long folderId) {
        try {
            Dao<MailBoxFolder, Integer> dao = MailContentProvider.getDao(mContext, MailBoxFolder.class);
            // Only folders of the active account match, so the id of another account's folder
            // gives null.
            return dao.queryBuilder().where()
                    .eq(MailBoxFolder.COL_NAME_ACCOUNT, getActiveLogin())
                    .and().eq(MailBoxFolder.COL_NAME_ID, folderId)
                    .queryForFirst();
        } catch (SQLException e) {
            LOG.e("Cannot read folder " + folderId, e);
            // A read failure looks the same as a missing folder.
            return null;
        }
    }

    @Override
    public void loadFolders(String account, final Callback<LoadFoldersListener> callback) {
        // The select runs on the arbiter, and its observer runs on the main thread.
        new LoadFolders(mContext, account).execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(),
                        new DoneObserver<AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>>() {
                            @Override
                            public void onDone(final AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> result) {
                                callback.handle(new Call<LoadFoldersListener>() {
                                    @Override
                                    public void call(LoadFoldersListener listener) {
                                        // statusOK decides between handing on the stored list and
                                        // onError.
                                        if (DatabaseCommand.statusOK(result)) {
                                            listener.onSuccess(result.getList());
                                        } else {
                                            listener.onError();
                                        }
                                    }
                                });
                            }
                        });
    }

    @Override
    public void addContextChangedListener(ContextChangedListener listener) {
        // Adding a listener twice makes it hear every change twice. Removing takes out one
        // occurrence.
        mContextListeners.add(listener);
    }

    @Override
    public void removeContextChangedListener(ContextChangedListener listener) {
        mContextListeners.remove(listener);
    }

    @Override
    public void observe(ContentObserver observer) {
        // Observers are told in the order they were added, so the cache, added in the constructor,
        // always comes first.
        mObservers.add(observer);
    }

    @Override
    public void release(ContentObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void registerObserver(ResourceObserver observer) {
        // Resource observers share the list of the content observers.
        observe(observer);
    }

    @Override
    public void unregisterObserver(ResourceObserver observer) {
        release(observer);
    }

    /**
     * Tells every observer of the uri's content type, on the main thread.
     */
    @Override
    public void notifyResourceChanged(Uri uri) {
        // A held notification is not posted now. The cache's notifier hands the released ones back
        // to this method.
        if (mOriginalCache.holdNotification(uri)) {
            return;
        }
        // The MIME type comes from the content resolver, that is, from the provider's getType for
        // the uri. Observers list the types they care about, as AdsManagerImpl.getContentTypes
        // does.
        final String type = mContext.getContentResolver().getType(uri);
        // Posted even when called on the main thread, so observers run only after the caller has
        // returned.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ContentObserver observer : mObservers) {
                    // Observers are matched by exact type string. An observer may list several
                    // types.
                    if (Arrays.asList(observer.getContentTypes()).contains(type)) {
                        observer.onContentChanged();
                    }
                }
            }
        });
    }

    /**
     * Tells a listener that a command ended; first, if the account lost its sign-in meanwhile, the access
     * callbacks.
     */
    public static class OnAuthCommandCompletedWithListener implements CommandCompleteListener {
        private final AccessCallBackHolder mAccessCallBackHolder;
        private final MailboxProfile mProfile;
        private final CommonDataManager mDataManager;
        private final CommandCompleteListener mListener;

        public OnAuthCommandCompletedWithListener(AccessCallBackHolder accessCallBackHolder, MailboxProfile profile,
                                                  CommonDataManager dataManager, CommandCompleteListener listener) {
            mAccessCallBackHolder = accessCallBackHolder;
            mProfile = profile;
            mDataManager = dataManager;
            mListener = listener;
        }

        @Override
        public void onCommandComplete(Command command) {
            // The access callbacks are only told when both a holder and a profile are given;
            // without either, only the listener runs.
            if (mAccessCallBackHolder != null && mProfile != null && !mDataManager.isAccountAuthorized(mProfile.getLogin())) {
                mAccessCallBackHolder.onAuthAccessDenied(mProfile);
            }
            if (mListener != null) {
                // The listener runs whether or not access was denied.
                mListener.onCommandComplete(command);
            }
        }
    }

    /**
     * Runs the command and tells the listener on the main thread when it has ended.
     */
    @SuppressWarnings("unchecked")
    public void submitRequest(final Command<?, ?> command, final CommandCompleteListener listener) {
        ((ObservableFuture<Object>) command.execute(ArbiterFactory.getInstance(mContext))).observe(MainThreadExecutors.getMainThreadExecutor(),
                new ObservableFuture.Listener<Object>() {
                    // Done, cancelled and failed all end in the same listener call. The listener
                    // gets only the command and has to read its result.
                    @Override
                    public void onDone(Object result) {
                        listener.onCommandComplete(command);
                    }

                    @Override
                    public void onCancelled() {
                        listener.onCommandComplete(command);
                    }

                    @Override
                    public void onError(Exception e) {
                        listener.onCommandComplete(command);
                    }
                });
    }

    /**
     * Runs the commands of the group at once; each one's end is told to the single listener, the group's to the
     * listener, on the main thread.
     */
    public void submitRequest(ParallelCommandGroup command, CommandCompleteListener listener, SingleCompleteListener singleListener) {
        // The callbacks are set before the group starts, so no single command can finish without
        // being heard.
        command.setCallbacks(MainThreadExecutors.getMainThreadExecutor(), singleListener);
        submitRequest(command, listener);
    }

    @Override
    public List<MailBoxFolder> getAllFolders(AccessCallBackHolder accessCallBack) {
        // Without an active login, no query is made.
        if (getActiveLogin() == null) {
            // no account yet: no folders
            return new ArrayList<>();
        }
        try {
            Dao<MailBoxFolder, Integer> dao = MailContentProvider.getDao(mContext, MailBoxFolder.class);
            // Sorted by folder id, ascending, and bound through a SelectArg.
            return dao.queryBuilder().orderBy(MailBoxFolder.COL_NAME_ID, true).where()
                    .eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getActiveLogin())).query();
        } catch (SQLException e) {
            LOG.e("Cannot read folders", e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<MailBoxFolder> getRealFolders(AccessCallBackHolder accessCallBack) {
        List<MailBoxFolder> folders = new ArrayList<>();
        for (MailBoxFolder folder : getAllFolders(accessCallBack)) {
            // Drops the virtual and meta folders and keeps the order of getAllFolders.
            if (!MailBoxFolder.isVirtual(folder.getId()) && !MailBoxFolder.isMetaFolder(folder.getId())) {
                folders.add(folder);
            }
        }
        return folders;
    }

    @Override
    public LoadFoldersUseCase loadFolders(AccessCallBackHolder accessCallBack, boolean realFoldersOnly) {
        return new LoadFoldersUseCase(this, this, new UseCaseAccessor(accessCallBack), realFoldersOnly);
    }

    @Override
    public MetaThreadManager getMetaThreadManager() {
        return mMetaThreadManager;
    }

    @Override
    public AdsManager getAdsManager() {
        return mAdsManager;
    }

    public SearchLoader getSearchLoader() {
        return mSearchLoader;
    }

    @Override
    public LoadItemsUseCase<MailMessage, MailboxSearch, MailItemsHolder<MailMessage>> searchMessages(
            AccessCallBackHolder accessCallBack, MailboxSearch search, boolean isMetaThreadAllowed, boolean withLocalResult) {
        return new SearchMessagesUseCase(this, this, new UseCaseAccessor(accessCallBack), 60, search, isMetaThreadAllowed);
    }

    /**
     * The loader of a folder's list as the folder shows it (messages or threads, and meta threads).
     */
    public MailEntitiesLoader getMailEntitiesLoader() {
        return mMailEntitiesLoader;
    }

    public MessagesLoader getMessagesLoader() {
        return mMessagesLoader;
    }

    @Override
    public ThreadsLoader getThreadsLoader() {
        return mThreadsLoader;
    }

    @Override
    public ThreadMessagesLoader getThreadMessagesLoader() {
        return mThreadMessagesLoader;
    }

    @Override
    public LoadItemsUseCase<MailMessage, Long, MailItemsHolder<MailMessage>> loadMessages(
            AccessCallBackHolder accessCallBack, Long folderId, boolean isMetaThreadAllowed) {
        // The three list use cases differ only in the loader and the key: a folder id for mails or
        // threads, a thread id for a thread's mails. Each pages by LIMIT_FOR_ONE_PAGE.
        return new LoadConcreteListUseCase<>(this, new UseCaseAccessor(accessCallBack), this, mMessagesLoader,
                BaseEntityManager.LIMIT_FOR_ONE_PAGE, folderId, isMetaThreadAllowed);
    }

    @Override
    public LoadItemsUseCase<MailMessage, String, MailItemsHolder<MailMessage>> loadMessagesInThread(
            AccessCallBackHolder accessCallBack, String threadId, boolean isMetaThreadAllowed) {
        return new LoadConcreteListUseCase<>(this, new UseCaseAccessor(accessCallBack), this, mThreadMessagesLoader,
                BaseEntityManager.LIMIT_FOR_ONE_PAGE, threadId, isMetaThreadAllowed);
    }

    @Override
    public LoadItemsUseCase<MailThreadRepresentation, Long, MailItemsHolder<MailThreadRepresentation>> loadRepresentationsInFolder(
            AccessCallBackHolder accessCallBack, Long folderId, boolean isMetaThreadAllowed) {
        return new LoadConcreteListUseCase<>(this, new UseCaseAccessor(accessCallBack), this, mThreadsLoader,
                BaseEntityManager.LIMIT_FOR_ONE_PAGE, folderId, isMetaThreadAllowed);
    }

    @Override
    public LoadHeaderInfoUseCase loadHeaderInfo(AccessCallBackHolder accessCallBack, HeaderInfo headerInfo) {
        return new LoadHeaderInfoUseCase(this, this, new UseCaseAccessor(accessCallBack), headerInfo);
    }

    @Override
    public LoadRepresentationUseCase loadRepresentation(AccessCallBackHolder accessCallBack, long folderId, String threadId) {
        return new LoadRepresentationUseCase(this, this, new UseCaseAccessor(accessCallBack), folderId, threadId);
    }

    @Override
    public LoadAccountsUseCase loadAccounts(AccessCallBackHolder accessCallBack) {
        return new LoadAccountsUseCase(this, this, new UseCaseAccessor(accessCallBack));
    }

    @Override
    public MailMessage getMessageFromCache(String account, String mailMessageId) throws AccessibilityException {
        try {
            // Null when no stored mail of that account has the id.
            return MailContentProvider.<MailMessage, Integer>getDao(mContext, MailMessage.class).queryBuilder().where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(account))
                    .and().eq(MailMessage.COL_NAME_ID, new SelectArg(mailMessageId)).queryForFirst();
        } catch (SQLException e) {
            // A read failure becomes an AccessibilityException, so callers handle it like refused
            // access.
            throw new AccessibilityException("Cannot read mail " + mailMessageId + ": " + e.getMessage());
        }
    }

    @Override
    public void folderNotExists() {
        // Falls back to the one-argument context, with folder 0. Unlike setAccount, which posts,
        // it tells the listeners on the calling thread.
        mMailboxContext = new BaseMailboxContext(getMailboxContext().getProfile());
        for (ContextChangedListener listener : mContextListeners) {
            listener.onContextChanged(mMailboxContext);
        }
    }

    /**
     * Holds back content-change notifications while a batch of writes runs.
     */
    public DoubledObjectCache getOriginalCache() {
        return mOriginalCache;
    }

    /**
     * The in-memory copy of the folders' lists that the mail list reads.
     */
    public MailListCache getCache() {
        return mCache;
    }

    /**
     * After a check for new mail in a folder, fetches the contents of its newest unread mails that have none stored
     * yet, so that they open without waiting for the server.
     */
    public void prefetchOnCheckNew(long folderId) {
        final String account = getActiveLogin();
        // Looks only at the newest PREFETCH_ON_CHECK_NEW_COUNT cached headers of the folder. For
        // example, of 12 cached headers only the 5 newest are looked at, so an unread mail further
        // down is not fetched.
        for (final MailMessage message : mCache.getMailHeadersCache().getAll(folderId, PREFETCH_ON_CHECK_NEW_COUNT)) {
            // Read mails are skipped.
            if (!message.isUnread()) {
                continue;
            }
            // Each unread mail gets its own lookup for a stored HTML body.
            new SelectMailContent(mContext, new SelectMailContent.a(message.getId(), account, SelectMailContent.ContentType.HTML))
                    .execute(ArbiterFactory.getInstance(mContext)).observe(MainThreadExecutors.getMainThreadExecutor(),
                    new DoneObserver<AsyncDbHandler.CommonResponse<MailMessageContent, Integer>>() {
                        @Override
                        public void onDone(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> result) {
                            // Fetches from the server when the lookup failed or found nothing.
                            // There is no access holder, so a lost sign-in is not reported, and
                            // the callback ignores the answer, so the fetch only stores the
                            // content.
                            if (!DatabaseCommand.statusOK(result) || result.getItem() == null) {
                                loadMailMessage(null, account, message.getId(), new Callback<OnGetMessageCompleteListener>() {
                                    @Override
                                    public void handle(Call<OnGetMessageCompleteListener> call) {
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Stores whether the account lists its mails as threads (as the server tells with each folder load).
     */
    public void setThreadsEnable(String account, boolean enable, Callback<OnCompleteListener> callback) {
        // Stored in the thread preferences for the account. The callback is optional.
        ThreadPreferenceActivity.setThreadModeEnabled(mContext, account, enable);
        if (callback != null) {
            callback.handle(new Call<OnCompleteListener>() {
                @Override
                public void call(OnCompleteListener listener) {
                    listener.onCompleted();
                }
            });
        }
    }

    public MailManager getMailManager() {
        return mMailManager;
    }

    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public UndoController getUndoController() {
        return mUndoController;
    }

    public void checkMailsSenderInAddressbook(AccessCallBackHolder accessCallBack,
                                              Callback<GetSenderInAddressBookListener> callback,
                                              CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler,
                                              String... mailIds) {
        // The selection is the given mails of the active account.
        checkSendersInAddressbook(EditMessages.Selection.mails(getActiveLogin(), mailIds), callback, progressHandler);
    }

    /**
     * Looks at the threads' mails in the current folder.
     */
    public void checkThreadsSenderInAddressbook(AccessCallBackHolder accessCallBack,
                                                Callback<GetSenderInAddressBookListener> callback,
                                                CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler,
                                                String... threadIds) {
        // The threads are taken in the current folder of the active account.
        checkSendersInAddressbook(EditMessages.Selection.threads(getActiveLogin(), getCurrentFolderId(), threadIds),
                callback, progressHandler);
    }

    private void checkSendersInAddressbook(EditMessages.Selection selection,
                                           final Callback<GetSenderInAddressBookListener> callback,
                                           CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) {
        // Only the start is told to the progress handler; the outcome is told only through the
        // callback.
        progressHandler.onSearchStarted();
        // The senders check runs over the mails that LoadMessages selects.
        new CheckSendersInAddressBook(mContext, new LoadMessages(mContext, selection))
                .execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<Object>() {
                    @Override
                    public void onDone(final Object found) {
                        callback.handle(new Call<GetSenderInAddressBookListener>() {
                            @Override
                            public void call(GetSenderInAddressBookListener listener) {
                                // Only a Boolean TRUE result counts as found. Anything else,
                                // failure included, gives false.
                                listener.onChecked(Boolean.TRUE.equals(found));
                            }
                        });
                    }
                });
    }

    /**
     * Answers a mail of the account with a short text (a notification's voice reply): to its sender, with "Re: " and
     * its subject. The mail is read from the stored mails or, when it is not loaded yet, from its new-mail push.
     */
    @SuppressWarnings("unchecked")
    public void replyMailMessage(AccessCallBackHolder accessCallBack, String account, String mailId, String text,
                                 final Callback<OnCompleteListener> callback) throws AccessibilityException {
        MailboxProfile profile = getAccountFromDB(account);
        if (profile == null || !isAccountAuthorized(account)) {
            // A profile that is not stored is reported as a new profile holding only the login.
            accessCallBack.onAuthAccessDenied(profile != null ? profile : new MailboxProfile(account, null));
            throw new AccessibilityException("Account is not signed in: " + account);
        }
        String to;
        String subject;
        try {
            MailMessage message = MailContentProvider.<MailMessage, Integer>getDao(mContext, MailMessage.class).queryBuilder()
                    .where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(account))
                    .and().eq(MailMessage.COL_NAME_ID, new SelectArg(mailId)).queryForFirst();
            // The push is only looked up when the mail is not stored.
            NewMailPush push = message != null ? null : MailContentProvider.<NewMailPush, Integer>getDao(mContext, NewMailPush.class)
                    .queryBuilder().where().eq(NewMailPush.COL_NAME_PROFILE_ID, new SelectArg(account))
                    .and().eq(NewMailPush.COL_NAME_MESSAGE_ID, new SelectArg(mailId)).queryForFirst();
            // With neither found, there is nothing to address the reply to.
            if (message == null && push == null) {
                throw new AccessibilityException("No mail " + mailId + " of " + account);
            }
            // The recipient and the subject come from the same source, and the stored mail takes
            // precedence. For example, the subject "Lunch" becomes "Re: Lunch".
            to = message != null ? message.getFrom() : push.getSender();
            subject = message != null ? message.getSubject() : push.getSubject();
        } catch (SQLException e) {
            // A read failure is thrown as an AccessibilityException.
            throw new AccessibilityException("Cannot read mail " + mailId + ": " + e.getMessage());
        }
        MailboxContext mailbox = new BaseMailboxContext(profile);
        SendMessageParams params = new SendMessageParams(account, SendMessageType.REPLY, SendMessageReason.NEW_MAIL)
                .setFrom(account).setTo(to).setSubject("Re: " + subject).setMessageBodyPlain(text)
                .setSendingModeMessageId(mailId);
        // The send reports its statuses to the screens that show send progress.
        ProgressListenerHolder progress = new SendMessageProgressDetachable((MailApplication) mContext);
        // The transport of the account's context builds the send command. The callback gets
        // onCompleted whatever the command's result.
        submitRequest(mailbox.getTransport().createSendCommand(mContext, mailbox, params, progress), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                callback.handle(new Call<OnCompleteListener>() {
                    @Override
                    public void call(OnCompleteListener listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    private Dao<MailboxProfile, String> profileDao() {
        return MailContentProvider.getDao(mContext, MailboxProfile.class);
    }

    /**
     * Hands the distributor the system property "ro.mail.distributor" names to the callback, when it names one.
     */
    public void getSystemProperties(Callback<GetSystemPropertiesListener> callback) {
        final String distributor;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Its
            // get returns an empty string for an unset key.
            distributor = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.mail.distributor");
        } catch (ReflectiveOperationException e) {
            LOG.w("Cannot read the system properties", e);
            // On a reflection failure, the callback is never called.
            return;
        }
        // An empty or null value also leaves the callback uncalled.
        if (!TextUtils.isEmpty(distributor)) {
            callback.handle(new Call<GetSystemPropertiesListener>() {
                @Override
                public void call(GetSystemPropertiesListener listener) {
                    listener.onSuccess(distributor);
                }
            });
        }
    }

    private SharedPreferences agreementPreferences() {
        // A separate private preferences file for the agreement flags, apart from the default
        // preferences that the ads use.
        return mContext.getSharedPreferences("agreement", Context.MODE_PRIVATE);
    }

    @Override
    public boolean wasShownReceiveNewslettersCheckbox() {
        // False until it is set.
        return agreementPreferences().getBoolean("was_shown_receive_newsletters_checkbox", false);
    }

    @Override
    public void setWasShownReceiveNewslettersCheckbox(boolean shown) {
        agreementPreferences().edit().putBoolean("was_shown_receive_newsletters_checkbox", shown).apply();
    }

    /**
     * When the user last accepted the terms and the privacy policy, or null if never.
     */
    public Date getPrivacyPolicyAcceptanceDate() {
        // -1 marks a date that was never stored, since any real time is non-negative.
        long time = agreementPreferences().getLong("privacy_policy_acceptance_date", -1);
        return time < 0 ? null : new Date(time);
    }

    public void savePrivacyPolicyAcceptanceDate(Date date) {
        // Stored as epoch milliseconds.
        agreementPreferences().edit().putLong("privacy_policy_acceptance_date", date.getTime()).apply();
    }

    public void setPrivacyPolicyAccepted(MailboxContext context, boolean accepted) {
        // The key ends in the login, so each account keeps its own flag. The context must have a
        // profile.
        agreementPreferences().edit().putBoolean("privacy_policy_accepted:" + context.getProfile().getLogin(), accepted).apply();
    }

    public void setAcceptReceiveNewsletters(String login, boolean accept) {
        // A key per account, as above.
        agreementPreferences().edit().putBoolean("accept_receive_newsletters:" + login, accept).apply();
    }

    public void setSelectedAgreeReceiveNewsletters(String login, boolean selected) {
        agreementPreferences().edit().putBoolean("selected_agree_receive_newsletters:" + login, selected).apply();
    }

    /**
     * Sends the account's newsletters choice to the server; the callback hears whether it was taken.
     */
    public void setAgreeReceiveNewsletters(AccessCallBackHolder accessCallBack, String login, boolean agree,
                                           final Callback<AgreeReceiveNewslettersListener> callback) {
        MailboxProfile profile = getAccountFromDB(login);
        // A login that is not stored gives a null profile, and then the command gets a context
        // without a profile and no denial is reported.
        submitRequest(new AgreeReceiveNewslettersCommand(mContext, new AgreeReceiveNewslettersCommand.Params(
                new BaseMailboxContext(profile), agree)), new OnAuthCommandCompletedWithListener(accessCallBack, profile, this,
                new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        // Only an OK status counts as taken.
                        final boolean taken = command.getResult() instanceof CommandStatus.OK;
                        callback.handle(new Call<AgreeReceiveNewslettersListener>() {
                            @Override
                            public void call(AgreeReceiveNewslettersListener listener) {
                                if (taken) {
                                    listener.onSuccess();
                                } else {
                                    listener.onError();
                                }
                            }
                        });
                    }
                }));
    }

    @Override
    public void getFilter(String filterId, String account, final Callback<GetFilterListener> callback) {
        // The filter id limits the select to one filter; getFilters passes null to get all of the
        // account's filters.
        selectFilters(account, filterId, new Call<AsyncDbHandler.CommonResponse<Filter, Integer>>() {
            @Override
            public void call(final AsyncDbHandler.CommonResponse<Filter, Integer> result) {
                callback.handle(new Call<GetFilterListener>() {
                    @Override
                    public void call(GetFilterListener listener) {
                        if (DatabaseCommand.statusOK(result)) {
                            listener.onSuccess(result.getItem());
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getFilters(String account, final Callback<GetFiltersListener> callback) {
        selectFilters(account, null, new Call<AsyncDbHandler.CommonResponse<Filter, Integer>>() {
            @Override
            public void call(final AsyncDbHandler.CommonResponse<Filter, Integer> result) {
                callback.handle(new Call<GetFiltersListener>() {
                    @Override
                    public void call(GetFiltersListener listener) {
                        if (DatabaseCommand.statusOK(result)) {
                            listener.onSuccess(result.getList());
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    private void selectFilters(String account, String filterId, final Call<AsyncDbHandler.CommonResponse<Filter, Integer>> onDone) {
        // Shared by getFilter and getFilters. The Call runs on the main thread.
        new SelectFilters(mContext, account, filterId).execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<AsyncDbHandler.CommonResponse<Filter, Integer>>() {
                    @Override
                    public void onDone(AsyncDbHandler.CommonResponse<Filter, Integer> result) {
                        onDone.call(result);
                    }
                });
    }

    @Override
    public void saveFilter(AccessCallBackHolder accessCallBack, String account, String filterId, FilterParameters parameters,
                           final Callback<SaveFilterListener> callback) {
        MailboxProfile profile = getAccountFromDB(account);
        MailboxContext mailbox = new BaseMailboxContext(profile);
        // No id means a new filter; otherwise the group edits that filter.
        final FilterCommandGroupBase command = filterId == null ? new AddFilterCommandGroup(mContext, mailbox, parameters)
                : new EditFilterCommandGroup(mContext, mailbox, filterId, parameters);
        submitRequest(command, new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command cmd) {
                // The group's own result is read. cmd is the same group, as submitRequest hands
                // back the command it ran.
                final boolean saved = command.getResult() instanceof CommandStatus.OK;
                // Only an add can go over the limit, and that is reported only when the save
                // failed.
                final boolean overLimit = command instanceof AddFilterCommandGroup && ((AddFilterCommandGroup) command).getOverLimit();
                callback.handle(new Call<SaveFilterListener>() {
                    @Override
                    public void call(SaveFilterListener listener) {
                        if (saved) {
                            listener.onSuccess();
                        } else if (overLimit) {
                            listener.onOverLimit();
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }));
    }

    @Override
    public void deleteFilter(AccessCallBackHolder accessCallBack, final Callback<DeleteFilterListener> callback, String account,
                             String... filterIds) {
        MailboxProfile profile = getAccountFromDB(account);
        submitRequest(new DeleteFiltersCommandGroup(mContext, new BaseMailboxContext(profile), filterIds),
                new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        final Object result = command.getResult();
                        callback.handle(new Call<DeleteFilterListener>() {
                            @Override
                            public void call(DeleteFilterListener listener) {
                                // A non-OK result is passed on as text.
                                if (result instanceof CommandStatus.OK) {
                                    listener.onSuccess();
                                } else {
                                    listener.onError(String.valueOf(result));
                                }
                            }
                        });
                    }
                }));
    }

    @Override
    public void deleteFolder(AccessCallBackHolder accessCallBack, final MailBoxFolder folder, final Callback<ChangeFolderListener> callback) {
        MailboxProfile profile = getAccountFromDB(folder.getAccountName());
        submitRequest(new DeleteFolderCommand(mContext, new DeleteFolderCommand.Params(new BaseMailboxContext(profile), folder.getId())),
                new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        final Object result = command.getResult();
                        // The stored folder is removed when the server deleted it or no longer has
                        // it, so a folder already gone from the server does not linger in the
                        // list.
                        if (result instanceof CommandStatus.OK || result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                            // Not awaited: the listener is told without waiting for the local
                            // delete.
                            new DeleteFolder(mContext, folder).execute(ArbiterFactory.getInstance(mContext));
                        }
                        tellFolderChanged(callback, result);
                    }
                }));
    }

    /**
     * Tells the listener how a folder request ended: done, the folder gone from the server, or another error.
     */
    private static void tellFolderChanged(Callback<ChangeFolderListener> callback, final Object result) {
        callback.handle(new Call<ChangeFolderListener>() {
            @Override
            public void call(ChangeFolderListener listener) {
                if (result instanceof CommandStatus.OK) {
                    listener.onSuccess();
                } else if (result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                    listener.onFolderNotExist(String.valueOf(result));
                } else {
                    listener.onError(String.valueOf(result));
                }
            }
        });
    }

    /**
     * Whether the folder's mail may be shown: the folder has no password, or its password was accepted since the
     * app started.
     */
    public boolean isFolderAccessible(MailBoxFolder folder) {
        // A protected folder opens only through loginToFolder in this process.
        return !folder.isAccessRestricted() || mUnlockedFolders.contains(unlockKey(folder));
    }

    private static String unlockKey(MailBoxFolder folder) {
        // Login plus id, so equal ids of different accounts are kept apart. For example, login L
        // and folder 5 give "L/5".
        return folder.getAccountName() + '/' + folder.getId();
    }

    /**
     * Gives the server the password of a protected folder; an accepted one opens the folder until the app ends.
     */
    public void loginToFolder(AccessCallBackHolder accessCallBack, final MailBoxFolder folder, String password,
                              final Callback<ChangeFolderListener> callback) {
        MailboxProfile profile = getAccountFromDB(folder.getAccountName());
        submitRequest(new FolderLoginCommand(mContext, new FolderLoginCommand.Params(new BaseMailboxContext(profile), folder.getId(), password)),
                new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        final Object result = command.getResult();
                        // Only an accepted password unlocks the folder; any other result leaves it
                        // locked.
                        if (result instanceof CommandStatus.OK) {
                            mUnlockedFolders.add(unlockKey(folder));
                        }
                        tellFolderChanged(callback, result);
                    }
                }));
    }

    /**
     * Puts a mail into a meta-thread folder (its category) and queues the change for the account's sync.
     */
    public void changeMetaThreadCategory(long folderId, String mailId, boolean addFilter) {
        // Queued, not sent at once.
        addSyncAction(SyncActionType.CHANGE_MAIL_META_THREAD, new SyncActionType.ChangeMetaThreadParams(folderId, mailId, addFilter));
    }

    public void changeTransactionCategory(MailItemTransactionCategory category, String mailId, boolean addFilter) {
        addSyncAction(SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY, new SyncActionType.ChangeMailCategoryParams(category, addFilter, mailId));
    }

    public void dropMailCategory(String mailId, boolean addFilter) {
        addSyncAction(SyncActionType.DROP_MAIL_CATEGORY, new SyncActionType.DropCategoryParams(addFilter, mailId));
    }

    private <T> void addSyncAction(SyncActionType type, T params) {
        // The sync action factory of the type builds an add-operation command over the active
        // context. The command's result is not observed.
        type.<T>getSyncActionsFactory().createAddSyncOperationCommand(mContext, getMailboxContext(), params)
                .execute(ArbiterFactory.getInstance(mContext));
    }

    /**
     * Asks the server for the short replies it suggests for a message of the active account; none when it fails.
     */
    public void loadSmartReply(String messageId, final Callback<SmartReplyListener> callback) {
        submitRequest(new SmartReplyCommand(mContext, new SmartReplyCommand.Params(getMailboxContext(), messageId)),
                new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        // Any non-OK result gives an empty list, so the listener always hears
                        // onCompleted. An OK without data passes null on.
                        final List<String> replies = command.getResult() instanceof CommandStatus.OK
                                ? (List<String>) ((CommandStatus.OK<?>) command.getResult()).getData()
                                : Collections.<String>emptyList();
                        callback.handle(new Call<SmartReplyListener>() {
                            @Override
                            public void call(SmartReplyListener listener) {
                                listener.onCompleted(replies);
                            }
                        });
                    }
                });
    }

    /**
     * Saves an image of a mail body (of the account) into the destination file.
     */
    public void saveWebViewImage(String url, String account, String destination,
                                 final Callback<SaveWebViewImageListener> callback) {
        submitRequest(new SaveWebViewImageCommand(url, destination), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // A null result, whether from failure or cancelling, becomes onError.
                final File file = (File) command.getResult();
                callback.handle(new Call<SaveWebViewImageListener>() {
                    @Override
                    public void call(SaveWebViewImageListener listener) {
                        if (file != null) {
                            listener.onSuccess(file);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands over a message's content with the body of the given type: the stored one, else the server's (stored
     * and formatted first). A message the server no longer has is an error that no retry helps; a message in a
     * protected folder whose password was not given is refused.
     */
    public void getMailMessage(final AccessCallBackHolder accessCallBack, HeaderInfo headerInfo, RequestInitiator initiator,
                               final Callback<OnGetMessageCompleteListener> callback, SelectMailContent.ContentType contentType)
            throws AccessibilityException {
        // Sign-in is not checked here, but an account must exist and the message's folder must be
        // unlocked. A failed check tells the callbacks and throws before anything is read.
        new ActionBuilderImpl<>(mContext, this).withAccessCallBack(accessCallBack).withoutAuthorizedAccessCheck()
                .withFolderAccessCheck(headerInfo.getFolderId()).performChecks();
        final String account = headerInfo.getAccountName();
        final String id = headerInfo.getMailMessageId();
        new SelectMailContent(mContext, new SelectMailContent.a(id, account, contentType)).execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(),
                        new DoneObserver<AsyncDbHandler.CommonResponse<MailMessageContent, Integer>>() {
                            @Override
                            public void onDone(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> result) {
                                // A failed select counts as not stored.
                                MailMessageContent stored = DatabaseCommand.statusOK(result) ? result.getItem() : null;
                                if (stored != null) {
                                    deliverWithBanners(callback, stored);
                                } else {
                                    loadMailMessage(accessCallBack, account, id, callback);
                                }
                            }
                        });
    }

    private void loadMailMessage(AccessCallBackHolder accessCallBack, final String account, String id,
                                 final Callback<OnGetMessageCompleteListener> callback) {
        // The profile is looked up by the header's account. If it is missing, the request gets a
        // context without a profile.
        MailboxProfile profile = getAccountFromDB(account);
        submitRequest(new MessageContentRequest(mContext, new MessageContentRequest.Params(new BaseMailboxContext(profile), id)),
                new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        Object result = command.getResult();
                        if (result instanceof CommandStatus.OK) {
                            // The OK data is taken to be the content. It is stored before it is
                            // handed on.
                            storeMailMessage(account, (MailMessageContent) ((CommandStatus.OK<?>) result).getData(), callback);
                        } else {
                            // Any failure other than MESSAGE_NOT_EXIST allows a retry.
                            deliverMailMessageError(callback, !(result instanceof MailCommandStatus.MESSAGE_NOT_EXIST));
                        }
                    }
                }));
    }

    /**
     * Downloads the attachments into the destination folder.
     */
    public void saveAttaches(Collection<? extends AttachInformation> attaches, String destination,
                             final Callback<SaveAttachesListener> callback) {
        submitRequest(new DownloadAttachesCommand(attaches, destination), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // A null map means the download failed.
                final Map<String, File> files = (Map<String, File>) command.getResult();
                callback.handle(new Call<SaveAttachesListener>() {
                    @Override
                    public void call(SaveAttachesListener listener) {
                        if (files != null) {
                            listener.onSuccess(files);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the money transfers of a stored message content.
     */
    public void selectAttachMoney(Integer contentId, final Callback<SelectAttachMoneyListener> callback) {
        submitRequest(new SelectAttachMoneyByContent(mContext, contentId), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                final Object result = command.getResult();
                callback.handle(new Call<SelectAttachMoneyListener>() {
                    @Override
                    public void call(SelectAttachMoneyListener listener) {
                        // Only a database response counts as success.
                        if (result instanceof AsyncDbHandler.CommonResponse) {
                            listener.onSuccess(((AsyncDbHandler.CommonResponse<AttachMoney, Integer>) result).getList());
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the transfer to be cancelled, then sends the cancels of the message's transfers.
     */
    public void cancelMoneyTransaction(String transactionId) {
        // Marks the transfer first; the cancel command then sends every transfer marked so.
        submitRequest(new UpdateAttachMoneyInternalState(mContext,
                new UpdateAttachMoney.Params<>(transactionId, AttachMoney.State.TO_CANCEL)), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // Runs after the mark has completed, whatever its result.
                refreshMoneyAttaches(null, null);
            }
        });
    }

    /**
     * Sends the cancels of the transfers still to cancel to the server; the observers of the transfers learn
     * their new states.
     */
    public void refreshMoneyAttaches(String messageId, String account) {
        submitRequest(new CancelAttachMoneyCommand(mContext), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // Observers are notified whatever the cancel's result.
                notifyResourceChanged(Uri.parse("content://" + MailContentProvider.AUTHORITY + "/mails_money_attachments"));
            }
        });
    }

    /**
     * Asks the server for the files that the message sends as links.
     */
    public void refreshAttachLinks(AccessCallBackHolder accessCallBack, MailMessageContent content,
                                   final Callback<RefreshAttachLinksListener> callback) {
        // The profile of the active account is used, not that of the content's account.
        MailboxProfile profile = getAccountFromDB(getActiveLogin());
        submitRequest(new AttachLinksCommand(mContext, new AttachLinksCommand.Params(new BaseMailboxContext(profile),
                        content.getAttachLinkGroupId())),
                new OnAuthCommandCompletedWithListener(accessCallBack, profile, this, new CommandCompleteListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        final Object result = command.getResult();
                        callback.handle(new Call<RefreshAttachLinksListener>() {
                            @Override
                            public void call(RefreshAttachLinksListener listener) {
                                if (result instanceof CommandStatus.OK) {
                                    // The OK data is taken to be the list of links.
                                    listener.onSuccess((List<AttachLink>) ((CommandStatus.OK<?>) result).getData());
                                } else {
                                    listener.onError();
                                }
                            }
                        });
                    }
                }));
    }

    private void storeMailMessage(final String account, MailMessageContent content,
                                  final Callback<OnGetMessageCompleteListener> callback) {
        // Store, then format, then banners: the listener hears only after all three, or gets an
        // error that allows a retry.
        new InsertMailContent(mContext, content).execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(),
                        new DoneObserver<AsyncDbHandler.CommonResponse<MailMessageContent, Integer>>() {
                            @Override
                            public void onDone(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> result) {
                                if (!DatabaseCommand.statusOK(result)) {
                                    deliverMailMessageError(callback, true);
                                    return;
                                }
                                // Formats the item the database returned after the insert, not the
                                // server's copy.
                                submitRequest(new MailBodyFormatCommand(mContext, result.getItem(), account), new CommandCompleteListener() {
                                    @Override
                                    public void onCommandComplete(Command command) {
                                        if (command.getResult() instanceof CommandStatus.OK) {
                                            deliverWithBanners(callback, (MailMessageContent) ((CommandStatus.OK<?>) command.getResult()).getData());
                                        } else {
                                            deliverMailMessageError(callback, true);
                                        }
                                    }
                                });
                            }
                        });
    }

    private static void deliverMailMessageError(Callback<OnGetMessageCompleteListener> callback, final boolean retryPossible) {
        callback.handle(new Call<OnGetMessageCompleteListener>() {
            @Override
            public void call(OnGetMessageCompleteListener listener) {
                // False only for a message that the server no longer has.
                listener.onError(retryPossible);
            }
        });
    }

    /**
     * Hands over the stored content (with its HTML body) of a message of the active account, when there is one.
     */
    public void selectMailContent(String mailId, final Callback<SelectMailContentListener> callback) {
        new SelectMailContent(mContext, new SelectMailContent.a(mailId, getActiveLogin(), SelectMailContent.ContentType.HTML))
                .execute(ArbiterFactory.getInstance(mContext))
                .observe(MainThreadExecutors.getMainThreadExecutor(),
                        new DoneObserver<AsyncDbHandler.CommonResponse<MailMessageContent, Integer>>() {
                            @Override
                            public void onDone(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> result) {
                                final MailMessageContent content = DatabaseCommand.statusOK(result) ? result.getItem() : null;
                                // Nothing is told when no content is stored or the select failed.
                                if (content != null) {
                                    callback.handle(new Call<SelectMailContentListener>() {
                                        @Override
                                        public void call(SelectMailContentListener listener) {
                                            listener.onSuccess(content);
                                        }
                                    });
                                }
                            }
                        });
    }

    /**
     * Hands over the body with the render bridge's scripts added.
     */
    public void appendScriptToMessage(String html, Callback<AppendScriptToMessageListener> callback) {
        // The scripts are added on the calling thread, before the callback is handed the Call.
        final String content = MessageRenderJsBridge.appendScripts(mContext, html);
        callback.handle(new Call<AppendScriptToMessageListener>() {
            @Override
            public void call(AppendScriptToMessageListener listener) {
                listener.onCompleted(content);
            }
        });
    }

    /**
     * Whether the address is among the phone's contacts (false when they cannot be read).
     */
    public void checkEmailInSystemAddressBook(String email, final Callback<CheckEmailInAddressBookListener> callback) {
        submitRequest(new CheckContactExistsCommand(mContext, email), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // Only a ContactCheckResult with found set counts. Any other result gives false.
                final boolean found = command.getResult() instanceof CheckContactExistsCommand.ContactCheckResult
                        && ((CheckContactExistsCommand.ContactCheckResult) command.getResult()).getFound();
                callback.handle(new Call<CheckEmailInAddressBookListener>() {
                    @Override
                    public void call(CheckEmailInAddressBookListener listener) {
                        listener.onCompleted(found);
                    }
                });
            }
        });
    }

    /**
     * Asks the ad server for the active account's ads parameters, keeps them in the account's data (the list's Google
     * banners read them there too) and answers the kept ones: those kept before when the server does not answer.
     */
    public void getAdsParameters(final Callback<GetAdsParametersListener> callback) {
        submitRequest(new LoadAdsParametersCommand(mContext, getMailboxContext()), new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                // The account handle is made for the login that is active when the answer arrives.
                Account account = new Account(getActiveLogin(), "com.my.mail");
                AccountDataStore store = Authenticator.getAccountDataStore(mContext);
                JSONObject body = command.getResult() instanceof CommandStatus.OK
                        ? (JSONObject) ((CommandStatus.OK<?>) command.getResult()).getData() : null;
                final AdvertisingParameters parameters = new AdvertisingParameters();
                for (AdParamsKeys key : AdParamsKeys.values()) {
                    // Keys in the answer overwrite the stored values, and keys missing from it
                    // keep their earlier values. For example, an answer with only one key
                    // refreshes that key, and the rest come from earlier loads.
                    if (body != null && body.has(key.targeting())) {
                        store.setUserData(account, key.userData(), body.optString(key.targeting()));
                    }
                    String value = store.getUserData(account, key.userData());
                    // Empty stored values are left out of the parameters.
                    if (!TextUtils.isEmpty(value)) {
                        parameters.addTargeting(key.targeting(), value);
                    }
                }
                callback.handle(new Call<GetAdsParametersListener>() {
                    @Override
                    public void call(GetAdsParametersListener listener) {
                        listener.onCompleted(parameters);
                    }
                });
            }
        });
    }

    /**
     * A message's body was shown: the stored message, if unread, becomes read here and on the server.
     */
    public void onEmailBodyLoaded(MailMessageContent content) {
        try {
            MailMessage message = getMessageFromCache(content.getAccount(), content.getId());
            // Only unread stored mails are marked; a mail that is not stored is left alone.
            if (message != null && message.isUnread()) {
                // Marks through the mails editor under the content's own account, not the active
                // one.
                new EditorFactory.MailsEditorFactory(new String[]{content.getId()}).edit(this)
                        .withCustomProfile(getAccountFromDB(content.getAccount()))
                        .mark(MarkOperation.UNREAD_UNSET);
            }
        } catch (AccessibilityException e) {
            // A refused edit is only logged.
            LOG.w("Cannot mark " + content.getId() + " read: " + e.getMessage());
        }
    }

    /**
     * Hands over a message's content with the banners the ad server gives for its sender above its body and below
     * it (none for a place the server gives none for).
     */
    private void deliverWithBanners(final Callback<OnGetMessageCompleteListener> callback, final MailMessageContent content) {
        // The top banner is loaded first, then the bottom one, one after the other. A failure of
        // either is handed on as null, so the message is delivered in any case.
        loadMessageBanners(Advertising.Location.MSG_BODY, content, new AdsManager.AdsLoadListener() {
            @Override
            public void onSuccess(final AdvertisingContent<?> top) {
                loadMessageBanners(Advertising.Location.MESSAGEBELOW, content, new AdsManager.AdsLoadListener() {
                    @Override
                    public void onSuccess(final AdvertisingContent<?> bottom) {
                        callback.handle(new Call<OnGetMessageCompleteListener>() {
                            @Override
                            public void call(OnGetMessageCompleteListener listener) {
                                listener.onSuccess(content, (BannersContent) top, (BannersContent) bottom);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // Delivers the message without a bottom banner.
                        onSuccess(null);
                    }
                });
            }

            @Override
            public void onError() {
                // Goes on to the bottom banner without a top one.
                onSuccess(null);
            }
        });
    }

    private void loadMessageBanners(Advertising.Location location, MailMessageContent content, AdsManager.AdsLoadListener listener) {
        try {
            // Banners are asked for by the message's sender.
            getAdsManager().refresh(new BannersAdvertisingContentInfo(location).withParticipants(content.getFrom()))
                    .withSingleCommandCompleteListener(listener).load();
        } catch (AccessibilityException e) {
            // A refused access check becomes a load error, that is, no banner.
            listener.onError();
        }
    }

    /**
     * Asks the server to copy the attachments (by their download links) into the active account's cloud; the
     * listener gets the command with its status.
     */
    public void saveToCloud(List<String> downloadLinks, CommandCompleteListener listener) {
        // Uses the active account's context.
        submitRequest(new SaveToCloudCommand(mContext, new SaveToCloudCommand.Params(getMailboxContext(), downloadLinks)),
                listener);
    }
}
