/*
 * Loads the cached thread list of one folder, picks the entry whose mail thread id equals the
 * given thread id, and reports it and that thread's message count to a listener callback. observe
 * stores the callback, runs one load, then registers with ObservableContent so that each
 * onContentChanged reloads; release unregisters. Each load runs through the inherited access()
 * wrapper. Results arrive on the main thread executor, selectRepresentations reports the match,
 * and a second access() call counts the thread's messages.
 */
package ru.pelraro.mailbox.content.usecase;

import java.util.List;

import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;

public class LoadRepresentationUseCase extends AccessUseCase implements ContentObserver, UseCase<LoadRepresentationUseCase.Listener> {

    private final DataManager mDataManager;
    private final ObservableContent mObservableContent;
    private DataManager.Callback<Listener> mCallback;
    private final String mThreadId;
    private final Long mFolderId;

    public LoadRepresentationUseCase(DataManager dataManager,
                                     ObservableContent observableContent,
                                     UseCaseAccessor useCaseAccessor,
                                     Long folderId,
                                     String threadId) {
        super(useCaseAccessor);
        mDataManager = dataManager;
        mObservableContent = observableContent;
        mFolderId = folderId;
        mThreadId = threadId;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        // The callback must be stored before the first load, because selectRepresentations and
        // loadMessagesInThreadCount dispatch every result through it.
        mCallback = callback;
        loadRepresentationsSafely();
        mObservableContent.observe(this);
    }

    @Override
    public void release() {
        mObservableContent.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // Content types handed to ObservableContent for this observer: thread representations as
        // list and item, folder lists and meta threads.
        return new String[] {
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads"
        };
    }

    @Override
    public void onContentChanged() {
        loadRepresentationsSafely();
    }

    /**
     * Hands the load to the inherited access(), which supplies the AccessCallBackHolder the
     * threads loader requires.
     */
    private void loadRepresentationsSafely() {
        access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                loadRepresentations(holder);
            }
        });
    }

    private void loadRepresentations(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // Reads the folder's threads from cache with the caller's access holder, and delivers the
        // list to a DoneObserver on the main thread executor.
        mDataManager.getThreadsLoader()
                .getFromCache(mFolderId)
                .withAccessCallBack(accessCallBackHolder)
                .withoutFolderResolveCheck(0L)
                .limit(0)
                .load().observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<List<MailThreadRepresentation>>() {
                    @Override
                    public void onDone(List<MailThreadRepresentation> result) {
                        selectRepresentations(result);
                    }
                });
    }

    private void selectRepresentations(List<MailThreadRepresentation> result) {
        // Linear scan that stops at the first match, so at most one representation is reported per
        // load. If no id matches, no representation update is sent.
        for (MailThreadRepresentation representation : result) {
            if (representation.getMailThread().getId().equals(mThreadId)) {
                final MailThreadRepresentation finalRepresentation = representation;
                mCallback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void call(Listener target) {
                        target.onUpdateRepresentation(finalRepresentation);
                    }
                });
                break;
            }
        }

        // The message count is requested whether or not a match was found. It runs in its own
        // access() call because countOf can throw AccessibilityException.
        access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                loadMessagesInThreadCount();
            }
        });
    }

    private void loadMessagesInThreadCount() throws AccessibilityException {
        // refresh(...).countOf() returns the count directly. It is captured as a final int so the
        // anonymous Call can deliver it.
        final int count = mDataManager.getThreadMessagesLoader().refresh(mThreadId).countOf();
        mCallback.handle(new DataManager.Call<Listener>() {
            @Override
            public void call(Listener target) {
                target.onUpdateMessagesInThreadCount(count);
            }
        });
    }

    /**
     * Within one load, a found representation is delivered before the message count.
     */
    public interface Listener {

        void onUpdateRepresentation(MailThreadRepresentation representation);

        void onUpdateMessagesInThreadCount(int count);
    }
}
