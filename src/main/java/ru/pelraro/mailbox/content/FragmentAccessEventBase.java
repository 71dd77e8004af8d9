/*
 * Base class for access events owned by a fragment. It provides the application context and data
 * manager lookups, in a nullable form and a throwing form. On cancel, the owning activity is
 * finished. After each handled call, the event detaches itself from its owner once it is logically
 * complete. The throwing getters raise the exception built by createAccessNullPointerException, so
 * access() implementations can rely on a non-null data manager.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import javax.annotation.CheckForNull;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEventBase")
public abstract class FragmentAccessEventBase<T extends Fragment & AccessibilityErrorDelegateFactory & EventAccessor, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = -5221566041644562116L;
    private static transient final Log LOG = Log.getLog(FragmentAccessEventBase.class);

    FragmentAccessEventBase(T fragment, Recoverable accessRecoverable) {
        super(fragment, accessRecoverable);
    }

    FragmentAccessEventBase(T fragment) {
        // Defaults to Recoverable.True when no recoverable is given.
        this(fragment, new Recoverable.True());
    }

    @Override
    protected String getDebugInfo(T owner) {
        return owner.toString() + " isAdded=" + owner.isAdded() + " isDetached=" + owner.isDetached()
                + " isResumed=" + owner.isResumed() + " activity=" + owner.getActivity();
    }

    @Override
    public boolean onCancelled() {
        Fragment owner = getOwner();
        // The activity is finished only while the fragment is attached. The result is true either
        // way.
        if (owner != null && owner.isAdded()) {
            owner.getActivity().finish();
        }
        return true;
    }

    @Override
    public void onEventComplete() {
        Fragment owner = getOwner();
        if (owner != null) {
            ((EventAccessor) owner).removeDetachable(this);
        }
    }

    @CheckForNull
    @Nullable
    protected Context getAppContext() {
        Fragment owner = getOwner();
        // Returns null when there is no owner or the owner has no context. Using the application
        // context avoids holding on to the activity.
        return owner != null && owner.getContext() != null ? owner.getContext().getApplicationContext() : null;
    }

    @NonNull
    protected Context getAppContextOrThrow() {
        Context context = getAppContext();
        if (context == null) {
            // Fails fast instead of returning null, so callers such as access() need no null
            // check.
            throw createAccessNullPointerException("getAppContextOrThrow()");
        }
        return context;
    }

    @CheckForNull
    @Nullable
    protected CommonDataManager getDataManager() {
        Context appContext = getAppContext();
        // Yields null whenever getAppContext() does.
        return appContext != null ? CommonDataManager.from(appContext) : null;
    }

    @NonNull
    protected CommonDataManager getDataManagerOrThrow() {
        CommonDataManager dataManager = getDataManager();
        if (dataManager == null) {
            throw createAccessNullPointerException("getDataManagerOrThrow()");
        }
        return dataManager;
    }

    @Override
    public void handle(DataManager.Call<C> call) {
        super.handle(call);
        // Detaches only when an owner still exists and the event reports itself as logically
        // complete after the call was handled.
        if (getOwner() != null && isLogicallyComplete()) {
            LOG.d("remove access event " + this);
            onEventComplete();
        }
    }
}
