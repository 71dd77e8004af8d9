/*
 * Loads one thread representation, identified by folder id and thread id, for a mail items
 * fragment that also implements Receiver. The use case is built from the stored Params, and a
 * LoadRepresentationCache is handed to the superclass. The listener forwards two kinds of update
 * to the owner: the representation itself and the count of messages in the thread.
 */
package ru.pelraro.mailbox.content.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.eventcache.LoadRepresentationCache;
import ru.pelraro.mailbox.content.usecase.LoadRepresentationUseCase;

public class LoadRepresentationEvent<T extends MailItemsFragment<?> & LoadRepresentationEvent.Receiver> extends FragmentUseCaseEvent<T, LoadRepresentationUseCase.Listener, LoadRepresentationUseCase> {
    private static final long serialVersionUID = -7267688888436541404L;

    /**
     * Final and set once in the constructor. createUseCase reads both ids from it each time a use
     * case is built.
     */
    private final Params mParams;

    public LoadRepresentationEvent(T owner, Params params) {
        super(owner, new LoadRepresentationCache());
        mParams = params;
    }

    public interface Receiver {
        void onRepresentationUpdated(MailThreadRepresentation item);
        void onMessagesInThreadCountUpdated(int count);
    }

    @Override
    protected LoadRepresentationUseCase createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        return dataManager.loadRepresentation(accessCallBack, mParams.getFolderId(), mParams.getThreadId());
    }

    @NonNull
    @Override
    protected LoadRepresentationUseCase.Listener createListener(@NonNull final T owner) {
        return new LoadRepresentationUseCase.Listener() {
            @Override
            public void onUpdateRepresentation(MailThreadRepresentation mailThreadRepresentation) {
                owner.onRepresentationUpdated(mailThreadRepresentation);
            }

            @Override
            public void onUpdateMessagesInThreadCount(int count) {
                owner.onMessagesInThreadCountUpdated(count);
            }
        };
    }

    /**
     * Immutable value pair whose equals and hashCode let two requests for the same folder and
     * thread compare equal.
     */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 2143926350101417633L;

        private final long mFolderId;
        private final String mThreadId;

        public Params(long folderId, String threadId) {
            mFolderId = folderId;
            mThreadId = threadId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        public String getThreadId() {
            return mThreadId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof also accepts subclasses of Params, and a null argument fails it and
            // returns false.
            if (!(o instanceof Params)) {
                return false;
            }
            Params params = (Params) o;
            // Thread ids compare null-safely. Params(5, null) equals Params(5, null), while
            // Params(5, "a") and Params(6, "a") differ on the folder id.
            return mFolderId == ((Params) o).mFolderId &&
                    Objects.equals(mThreadId, params.mThreadId);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal params give equal hashes. Objects.hash
            // boxes the long.
            return Objects.hash(mFolderId, mThreadId);
        }
    }
}
