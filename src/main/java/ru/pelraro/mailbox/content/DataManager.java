package ru.pelraro.mailbox.content;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.impl.MetaThreadManager;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.usecase.LoadAccountsUseCase;
import ru.pelraro.mailbox.content.usecase.LoadFoldersUseCase;
import ru.pelraro.mailbox.content.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.mailbox.content.usecase.LoadRepresentationUseCase;

/**
 * The app's data facade: the accounts and the active one, stored folders, and word of content
 * changes to whoever observes them.
 */
public interface DataManager extends ObservableContent, ResourceObservable {

    /**
     * One delivery of a result to a handler.
     */
    interface Call<C> {
        /**
         * Wraps one handler invocation, so the Callback decides on which thread and whether it is
         * run at all.
         */
        void call(C handler);
    }

    /**
     * Receives the deliveries of a request and passes each to its handler.
     */
    interface Callback<C> {
        /**
         * A Callback may drop a Call whose handler is gone; the request is not told of that.
         */
        void handle(Call<C> call);
    }

    interface OnCompleteListener {
        void onCompleted();
    }

    /**
     * Is told how a load from the server ended: the number of items it brought, or the error.
     */
    interface HeaderEventListener {
        void onSuccess(long result);

        /**
         * isNetworkAvailable lets the listener tell an offline failure from one the server
         * reported.
         */
        void onError(HeaderEventError error, boolean isNetworkAvailable);
    }

    interface LoadFoldersListener {
        void onSuccess(List<MailBoxFolder> folders);

        void onError();
    }

    interface GetFilterListener {
        void onSuccess(Filter filter);

        void onError();
    }

    /**
     * Is told where an image of a mail body was saved, or that it could not be.
     */
    interface SaveWebViewImageListener {
        void onSuccess(File file);

        void onError();
    }

    interface GetFiltersListener {
        void onSuccess(List<Filter> filters);

        void onError();
    }

    interface SaveFilterListener {
        void onSuccess();

        void onOverLimit();

        void onError();
    }

    interface DeleteFilterListener {
        void onSuccess();

        void onError(String status);
    }

    interface ChangeFolderListener {
        void onSuccess();

        /**
         * deleteFolder still drops the folder here in this case, so the list stays in step with
         * the server.
         */
        void onFolderNotExist(String status);

        void onError(String status);
    }

    /**
     * Is given the short answers the server suggests for a message.
     */
    interface SmartReplyListener {
        void onCompleted(List<String> result);
    }

    interface GetSystemPropertiesListener {
        void onSuccess(String distributor);
    }

    interface AgreeReceiveNewslettersListener {
        void onSuccess();

        void onError();
    }

    /**
     * Is told how many mails (and of how many threads) a bulk edit takes.
     */
    interface MessagesCountLoadListener {
        /**
         * threadsCount is at most messagesCount when mails share threads, e.g. 12 mails in 3
         * threads gives (12, 3).
         */
        void onMessagesCountLoaded(int messagesCount, int threadsCount);

        void onMessagesCountLoadFailed();
    }

    /**
     * Is told the senders of the mails a bulk edit takes.
     */
    interface SenderNamesLoadListener {
        void onSenderNamesLoaded(String[] senderNames);

        void onSenderNamesLoadFailed();
    }

    /**
     * Is told whether a sender of the checked mails is in the phone's address book.
     */
    interface GetSenderInAddressBookListener {
        void onChecked(boolean inAddressBook);
    }

    /**
     * Is told when the active account or folder changes.
     */
    interface ContextChangedListener {
        void onContextChanged(MailboxContext context);
    }

    /**
     * Gets a message's content with the banners to show above and below it, or whether a retry can help.
     */
    interface OnGetMessageCompleteListener {
        void onSuccess(MailMessageContent content, BannersContent topBannersContent, BannersContent bottomBannersContent);

        void onError(boolean retryPossible);
    }

    interface SelectMailContentListener {
        void onSuccess(MailMessageContent content);
    }

    interface SelectAttachMoneyListener {
        void onSuccess(List<AttachMoney> attachMoney);

        void onError();
    }

    interface RefreshAttachLinksListener {
        void onSuccess(List<AttachLink> linkAttaches);

        void onError();
    }

    /**
     * Gets a message body with the script appended that the reader runs in it.
     */
    interface AppendScriptToMessageListener {
        void onCompleted(String newContent);
    }

    /**
     * Is told whether an address is among the phone's contacts.
     */
    interface CheckEmailInAddressBookListener {
        void onCompleted(boolean isContactPresent);
    }

    interface GetAdsParametersListener {
        void onCompleted(AdvertisingParameters adsParameters);
    }

    /**
     * Gets the saved attachments' files by name.
     */
    interface SaveAttachesListener {
        void onSuccess(Map<String, File> files);

        void onError();
    }

    Context getApplicationContext();

    /**
     * A change of this context is announced to each ContextChangedListener.
     */
    MailboxContext getMailboxContext();

    AdsManager getAdsManager();

    String getActiveLogin();

    /**
     * A server folder id, as in MailBoxFolder: 0 is the inbox.
     */
    long getCurrentFolderId();

    /**
     * Stores the profile; an account that is not the active one stays so.
     */
    void setAccount(MailboxProfile profile);

    List<MailboxProfile> getAccounts();

    List<MailboxProfile> getAccountsFromDB();

    MailboxProfile getAccountFromDB(String login);

    /**
     * False when the account is not in the AccountManager or is marked as having to sign in again.
     */
    boolean isAccountAuthorized(String login);

    /**
     * The unread messages of the account's stored folders, spam and trash left out.
     */
    int getAccountUnreadCount(String login);

    int getAccountsUnreadCount();

    /**
     * The owner's name kept with the account; null when it is not known.
     */
    String getAccountFullName(String login);

    /**
     * The stored folder of the active account, or null if there is none.
     */
    MailBoxFolder getFolder(AccessCallBackHolder accessCallBack, long folderId);

    /**
     * Reads a stored filter of the account (null when there is none) and hands it over on the main thread.
     */
    void getFilter(String filterId, String account, Callback<GetFilterListener> callback);

    void getFilters(String account, Callback<GetFiltersListener> callback);

    /**
     * Adds the filter (no id) or changes it on the server, then stores the account's filters anew.
     */
    void saveFilter(AccessCallBackHolder accessCallBack, String account, String filterId, FilterParameters parameters,
                    Callback<SaveFilterListener> callback);

    /**
     * Several filters of the account can be named in one call.
     */
    void deleteFilter(AccessCallBackHolder accessCallBack, Callback<DeleteFilterListener> callback, String account,
                      String... filterIds);

    /**
     * Deletes the folder on the server and drops it here (also when the server no longer has it).
     */
    void deleteFolder(AccessCallBackHolder accessCallBack, MailBoxFolder folder, Callback<ChangeFolderListener> callback);

    /**
     * Reads the account's stored folders in the background and hands them over on the main thread.
     */
    void loadFolders(String account, Callback<LoadFoldersListener> callback);

    /**
     * Pair each add with removeContextChangedListener once the listener's owner goes away, or the
     * manager keeps holding it.
     */
    void addContextChangedListener(ContextChangedListener listener);

    void removeContextChangedListener(ContextChangedListener listener);

    /**
     * Pair with unregisterObserver when the observer's owner goes away.
     */
    void registerObserver(ResourceObserver observer);

    MetaThreadManager getMetaThreadManager();

    /**
     * The active account's stored folders.
     */
    List<MailBoxFolder> getAllFolders(AccessCallBackHolder accessCallBack);

    /**
     * The active account's stored folders that exist on the server (no virtual or category folders).
     */
    List<MailBoxFolder> getRealFolders(AccessCallBackHolder accessCallBack);

    /**
     * The folder list of the active account, kept up to date while observed.
     */
    LoadFoldersUseCase loadFolders(AccessCallBackHolder accessCallBack, boolean realFoldersOnly);

    /**
     * The server no longer has the current folder: the inbox becomes current, and the server's next folder list drops
     * the folder. A late answer for a folder left before may call it again.
     */
    void folderNotExists();

    /**
     * The list of mails that a search finds, from the server and among the stored mails.
     */
    LoadItemsUseCase<MailMessage, MailboxSearch, MailItemsHolder<MailMessage>> searchMessages(AccessCallBackHolder accessCallBack,
            MailboxSearch search, boolean isMetaThreadAllowed, boolean withLocalResult);

    /**
     * The messages of a folder, from the server and as stored.
     */
    LoadItemsUseCase<MailMessage, Long, MailItemsHolder<MailMessage>> loadMessages(AccessCallBackHolder accessCallBack,
            Long folderId, boolean isMetaThreadAllowed);

    /**
     * The messages of a thread, from the server and as stored.
     */
    LoadItemsUseCase<MailMessage, String, MailItemsHolder<MailMessage>> loadMessagesInThread(AccessCallBackHolder accessCallBack,
            String threadId, boolean isMetaThreadAllowed);

    /**
     * The threads of a folder as the folder shows them.
     */
    LoadItemsUseCase<MailThreadRepresentation, Long, MailItemsHolder<MailThreadRepresentation>> loadRepresentationsInFolder(
            AccessCallBackHolder accessCallBack, Long folderId, boolean isMetaThreadAllowed);

    /**
     * The header of a message, kept up to date from the stored message (its thread is loaded when it is not stored).
     */
    LoadHeaderInfoUseCase loadHeaderInfo(AccessCallBackHolder accessCallBack, HeaderInfo headerInfo);

    /**
     * One thread of a folder as the folder shows it, and the count of its messages.
     */
    LoadRepresentationUseCase loadRepresentation(AccessCallBackHolder accessCallBack, long folderId, String threadId);

    /**
     * The accounts with their unread counts, and the active one.
     */
    LoadAccountsUseCase loadAccounts(AccessCallBackHolder accessCallBack);

    /**
     * The stored message of the account, or null.
     */
    MailMessage getMessageFromCache(String account, String mailMessageId) throws AccessibilityException;

    EntityManager<MailThreadRepresentation, Long> getThreadsLoader();

    EntityManager<MailMessage, String> getThreadMessagesLoader();

    /**
     * Undoes registerObserver; an observer not registered is not told of changes.
     */
    void unregisterObserver(ResourceObserver observer);

    /**
     * Whether the agreement dialog has offered the newsletters choice yet.
     */
    boolean wasShownReceiveNewslettersCheckbox();

    void setWasShownReceiveNewslettersCheckbox(boolean shown);
}
