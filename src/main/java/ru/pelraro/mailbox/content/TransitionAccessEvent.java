package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.EventAccessor;

/**
 * An access event that is handed from one screen to the next in the Intent that opens it. What it has to tell its
 * owner (seen as the interface I) runs at once while an owner is attached, else waits until the next owner attaches.
 */
public abstract class TransitionAccessEvent<T extends Fragment & AccessibilityErrorDelegateFactory & EventAccessor, I, C>
        extends FragmentAccessEvent<T, C> {

    private static final long serialVersionUID = 1L;

    /**
     * The field is an ArrayList so that it serializes with the event. The actions in it must be
     * serializable too.
     */
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();

    protected TransitionAccessEvent(T owner) {
        super(owner);
    }

    public abstract I getFragmentAsInterface(Fragment fragment);

    /**
     * The action must be serializable: it travels with the event while no owner is attached.
     */
    protected void handleAction(Runnable action) {
        // With no owner attached the action waits and runs later with the next owner.
        if (getOwner() != null) {
            action.run();
        } else {
            mPendingActions.add(action);
        }
    }

    /**
     * The waiting actions run once the owner's creation has run (posted to the main looper: the owner attaches in
     * its onCreate, before its views exist).
     */
    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        if (!mPendingActions.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Work on a copy: handleAction adds an action back to mPendingActions if the
                    // owner has gone again. Looping over the live list would then fail, and
                    // clearing first keeps an action from being queued twice.
                    List<Runnable> pending = new ArrayList<>(mPendingActions);
                    mPendingActions.clear();
                    for (Runnable action : pending) {
                        handleAction(action);
                    }
                }
            });
        }
    }
}
