/*
 * Keeps a HeaderInfo for one message current for a listener, and rebuilds it from the cached
 * MailMessage whenever message-list content changes. On observe it takes one of two paths. If the
 * constructed header is usable, it reports that header and then re-reads the cache. Otherwise it
 * reads the cache and, when nothing is cached, requests the message's thread from the server.
 * Cache reads and server requests both run inside the inherited access wrapper. Results reach the
 * listener only through the stored callback, which observe sets before anything else.
 */
package ru.pelraro.mailbox.content.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;

public class LoadHeaderInfoUseCase extends AccessUseCase implements ContentObserver, UseCase<LoadHeaderInfoUseCase.Listener> {

    private final ObservableContent mObservableContent;
    private final DataManager mDataManager;
    private HeaderInfo mHeaderInfo;
    /**
     * This is true at construction only when the supplied header is comparable with a message. The
     * first observe clears it, so the initial header is reported at most once per instance.
     */
    private boolean mNeedNotifyOfInitHeader;
    private DataManager.Callback<LoadHeaderInfoUseCase.Listener> mCallback;

    public LoadHeaderInfoUseCase(DataManager dataManager,
                                 ObservableContent observableContent,
                                 UseCaseAccessor useCaseAccessor,
                                 HeaderInfo headerInfo) {
        super(useCaseAccessor);
        mObservableContent = observableContent;
        mDataManager = dataManager;
        mHeaderInfo = headerInfo;
        mNeedNotifyOfInitHeader = mHeaderInfo.isComparableWithMailMessage();
    }

    @Override
    public void observe(DataManager.Callback<LoadHeaderInfoUseCase.Listener> callback) {
        mCallback = callback;

        // Registration comes before the first load, so later message-list changes trigger a cache
        // re-read through afterUpdateObserver.
        mObservableContent.observe(this);
        if (mNeedNotifyOfInitHeader) {
            mNeedNotifyOfInitHeader = false;
            notifyAboutUpdate(mHeaderInfo);
            // This cache read follows the initial header and only reports a message that is found.
            loadItemsSafely(afterUpdateObserver());
        } else {
            // There is no usable header yet, so firstTimeObserver turns a cache miss into a server
            // request for the message's thread.
            loadItemsSafely(firstTimeObserver());
        }
    }

    @Override
    public void release() {
        mObservableContent.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
        };
    }

    @Override
    public void onContentChanged() {
        loadItemsSafely(afterUpdateObserver());
    }

    private void loadItemsSafely(final ObservableFuture.Listener<MailMessage> itemsHolderListener) {
        access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loadFromCache(itemsHolderListener);
            }
        });
    }

    /**
     * Used only for the first load when there is no usable header. A null message means it is not
     * cached, so the thread is fetched instead of reporting nothing.
     */
    private ObservableFuture.Listener<MailMessage> firstTimeObserver() {
        return new DoneObserver<MailMessage>() {

            @Override
            public void onDone(@Nullable MailMessage mailMessage) {
                if (mailMessage == null) {
                    loadMoreSafely();
                } else {
                    notifyAboutUpdate(mailMessage);
                }
            }
        };
    }

    /**
     * Used for re-reads once a header has been reported. A cache miss is ignored, so the listener
     * keeps the last header it received.
     */
    private ObservableFuture.Listener<MailMessage> afterUpdateObserver() {
        return new DoneObserver<MailMessage>() {

            @Override
            public void onDone(@Nullable MailMessage mailMessage) {
                if (mailMessage != null) {
                    notifyAboutUpdate(mailMessage);
                }
            }
        };
    }

    /**
     * Builds a fresh header through HeaderInfoBuilder but does not replace mHeaderInfo. Later
     * cache reads therefore still use the account name and message ID given at construction.
     */
    private void notifyAboutUpdate(@NonNull MailMessage mailMessage) {
        notifyAboutUpdate(HeaderInfoBuilder.createFromMessage(mailMessage));
    }

    private void notifyAboutUpdate(@NonNull final HeaderInfo headerInfo) {
        mCallback.handle(new DataManager.Call<Listener>() {
            @Override
            public void call(Listener listener) {
                listener.onUpdateHeaderInfo(headerInfo);
            }
        });
    }

    private void loadFromCache(ObservableFuture.Listener<MailMessage> itemsHolderListener) throws AccessibilityException {
        // The listener is called synchronously with the cache result, which is null when the
        // message is not in the cache.
        itemsHolderListener.onDone(mDataManager.getMessageFromCache(mHeaderInfo.getAccountName(), mHeaderInfo.getMailMessageId()));
    }

    private void loadMoreSafely() {
        access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loadMore(callBackHolder);
            }
        });
    }

    /**
     * Requests the header's thread from offset 0, up to 60 messages, as a manual request. No
     * completion callback is attached here.
     */
    private void loadMore(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        ((EntityManager.BaseEntityLoader) mDataManager.getThreadMessagesLoader().getMore(mHeaderInfo.getThreadId(), 0)
                .withAccessCallBack(callBackHolder)).requestInitiator(RequestInitiator.MANUAL).limit(60).load();
    }

    /**
     * Linear scan that returns the first message whose ID equals the header's message ID. It
     * returns null when the list is empty or nothing matches.
     */
    @Nullable
    private MailMessage selectMessage(List<MailMessage> mailMessages) {
        MailMessage mailMessage = null;
        String mailMessageId = mHeaderInfo.getMailMessageId();
        String messageId;
        for (MailMessage message : mailMessages) {
            messageId = message.getId();
            if (messageId.equals(mailMessageId)) {
                mailMessage = message;
                break;
            }
        }
        return mailMessage;
    }

    /**
     * Receives every header this use case reports, whether it is the initial one or one rebuilt
     * from a cached message.
     */
    public interface Listener {

        void onUpdateHeaderInfo(HeaderInfo headerInfo);
    }
}
