/*
 * Base for events that load a paged list of mail items into a MailItemsFragment through a
 * LoadItemsUseCase, with a MailItemCache built from the given header field filter. After access
 * the use case starts loading, and loadMore and refresh forward to that same use case when it
 * exists. Listener callbacks look up the fragment's event receiver on every call and hand list
 * contents to the subclass through updateList. A folder denial can empty the list through
 * clearList. Cancellation releases the use case and can replace the activity's task with
 * ClearTaskActivity.
 */
package ru.pelraro.mailbox.content.event;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.eventcache.MailItemCache;
import ru.pelraro.mailbox.content.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailItemsEvent")
public abstract class MailItemsEvent<T extends MailListItem<?>, ID extends Serializable, R> extends FragmentUseCaseEvent<MailItemsFragment, LoadItemsUseCase.Listener<R>, LoadItemsUseCase<T, ID, R>> {

    private static final long serialVersionUID = 4302815229560230892L;

    /**
     * Identifies the container to load from and whether meta threads are allowed. The concrete
     * events use Long, String or MailboxSearch as ID.
     */
    public static class Params<ID> implements Serializable {
        private static final long serialVersionUID = 8859795584511865387L;

        private final ID containerId;
        private final boolean isMetaThreadAllowed;

        public Params(ID containerId, boolean isMetaThreadAllowed) {
            this.containerId = containerId;
            this.isMetaThreadAllowed = isMetaThreadAllowed;
        }

        public ID getContainerId() {
            return containerId;
        }

        public boolean isMetaThreadAllowed() {
            return isMetaThreadAllowed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            Params<?> params = (Params<?>) o;
            // Both fields take part, so the same container with a different meta-thread flag is a
            // different request. containerId compares null-safely.
            return isMetaThreadAllowed == params.isMetaThreadAllowed &&
                    Objects.equals(containerId, params.containerId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(containerId, isMetaThreadAllowed);
        }
    }

    /**
     * Final; subclasses read it through getParams when they build their use case.
     */
    private final Params<ID> mParams;

    public MailItemsEvent(MailItemsFragment owner, Params<ID> params, FieldDescriptor<R> headerFieldsFilter) {
        super(owner, new MailItemCache<>(headerFieldsFilter));
        mParams = params;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        // super.access runs first, and only then is the use case fetched and load called. If
        // getUseCase yields null, nothing is loaded.
        super.access(accessCallBack);
        LoadItemsUseCase<T, ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.load();
        }
    }

    public void loadMore(int page) {
        // Does nothing when no use case exists; otherwise the page number is passed through
        // unchanged.
        LoadItemsUseCase<T, ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.loadMore(page);
        }
    }

    public void refresh() {
        LoadItemsUseCase<T, ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.refresh();
        }
    }

    protected Params<ID> getParams() {
        return mParams;
    }

    @NonNull
    @Override
    protected LoadItemsUseCase.Listener<R> createListener(@NonNull final MailItemsFragment owner) {
        // Each callback resolves the receiver from the captured owner at call time, so whatever
        // getEventReceiver returns at that moment gets the update.
        return new LoadItemsUseCase.Listener<R>() {
            @Override
            public void onUpdateCounter(long counter) {
                getReceiver(owner).onUpdateCounter(counter);
            }

            @Override
            public void onUpdateList(R items) {
                // List contents are the only update not forwarded directly; the subclass decides
                // how R reaches the receiver.
                updateList(getReceiver(owner), items);
            }

            @Override
            public void onUpdateKeepOnAppending(boolean keepOnAppending) {
                getReceiver(owner).onUpdateKeepOnAppending(keepOnAppending);
            }

            @Override
            public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
                getReceiver(owner).onUpdateLastRefreshResult(refreshResult);
            }

            @Override
            public void onRefreshFailed() {
                getReceiver(owner).onRefreshFailed();
            }

            @Override
            public void onUpdateRefreshState(boolean updating) {
                getReceiver(owner).onUpdateRefreshState(updating);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        // The superclass handling runs first. The list is cleared only when a receiver and a data
        // manager both exist and the denied folder is the current one. A denial for folder 7 while
        // the current folder is 3 leaves the list intact.
        super.onFolderAccessDenied(accessCallBack, folder);
        MailItemsEventReceiver<R> listReceiver = getReceiver();
        CommonDataManager dataManager = getDataManager();
        if (listReceiver != null && dataManager != null
                && dataManager.getCurrentFolderId() == folder.getId()) {
            clearList(listReceiver);
        }
    }

    @Override
    public boolean onCancelled() {
        MailItemsFragment owner = getOwner();
        // Nothing happens for a missing or detached owner, and the method returns false on every
        // path.
        if (owner != null && owner.isAdded()) {
            LoadItemsUseCase<T, ID, R> useCase = getUseCase();
            if (useCase != null) {
                useCase.release();
            }
            // The host activity must be a BaseMailActivity, or this cast throws
            // ClassCastException.
            BaseMailActivity activity = (BaseMailActivity) owner.getActivity();
            if (activity != null && !activity.isCleanTask()) {
                Intent intent = new Intent(activity, ClearTaskActivity.class);
                // CLEAR_TASK together with NEW_TASK starts ClearTaskActivity in a task cleared of
                // its existing activities, and the current activity is then finished too. The
                // whole step is skipped when isCleanTask reports true.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
        return false;
    }

    @Nullable
    private MailItemsFragment<MailItemsEventReceiver<R>> getCastedOwner() {
        MailItemsFragment owner = getOwner();
        return owner != null ? castOwner(owner) : null;
    }

    /**
     * Unchecked conversion from the raw fragment type. No runtime check of the receiver type
     * happens here, so a mismatch would surface only when the receiver is used.
     */
    private MailItemsFragment<MailItemsEventReceiver<R>> castOwner(@NonNull MailItemsFragment owner) {
        return owner;
    }

    @CheckForNull
    @Nullable
    protected MailItemsEventReceiver<R> getReceiver() {
        MailItemsFragment<MailItemsEventReceiver<R>> owner = getCastedOwner();
        return owner != null ? owner.getEventReceiver() : null;
    }

    @NonNull
    protected MailItemsEventReceiver<R> getReceiver(@NonNull MailItemsFragment owner) {
        return castOwner(owner).getEventReceiver();
    }

    /**
     * Called from onFolderAccessDenied with a receiver already checked for null.
     */
    protected abstract void clearList(MailItemsEventReceiver<R> receiver);

    /**
     * Receives each list update from the listener, together with the receiver looked up for it.
     */
    protected abstract void updateList(MailItemsEventReceiver<R> receiver, R items);
}
