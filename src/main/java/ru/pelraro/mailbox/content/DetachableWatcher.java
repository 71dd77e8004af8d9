/*
 * Tracks Detachable callbacks for an owner. attach gives every registered callback the owner,
 * detach takes it away, and save together with attach(owner, bundle) carries recoverable callbacks
 * across a Bundle. Each callback is held as a DetachableEntry in mCallbacks, with flags for
 * whether it is dropped on detach and whether it is saved. Entries passed to the deprecated remove
 * wait in mCompletedCallbacks until detach. A separate map hands out one shared detachable per
 * class and params through obtainDetachable, and that map is saved with the callbacks.
 */
package ru.pelraro.mailbox.content;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.fragments.mailbox.DetachableResolver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.DetachableFactory;

@LogConfig(logLevel = Level.D, logTag = "DetachableWatcher")
public class DetachableWatcher<T> implements AccessStateVisitorAcceptor {
    private final static Log LOG = Log.getLog(DetachableWatcher.class);

    /**
     * These are the bundle keys used by save and read back by handleBundle.
     */
    private final String EXTRA_CALLBACKS = "access_callback";
    private final String SERIALIZATION_DETECTOR = "serialization_detector";

    /**
     * Copy-on-write lists let detach remove entries while iterating, because each loop walks a
     * snapshot and never raises ConcurrentModificationException.
     */
    private final List<DetachableEntry<T>> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds entries removed by remove(). They are still detached on detach but are never
     * re-attached or saved, and only clear empties this list.
     */
    private final List<DetachableEntry<T>> mCompletedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Shared detachables from obtainDetachable, keyed by class and params. They are detached on
     * detach but kept in the map; only removeNow drops them.
     */
    private final Map<ReusableEventKey, Detachable<T>> mReusableEvents = new HashMap<>();

    public DetachableWatcher() {

    }

    private List<DetachableEntry<T>> getCallbacks() {
        return mCallbacks;
    }

    @SuppressWarnings("unchecked")
    public <E extends Detachable<T>, F, Params extends Serializable> E obtainDetachable(T owner, Class<F> detachableClass,
                                                                                        Params params,
                                                                                        DetachableFactory<Params, Detachable<T>> factory) {
        // The lookup uses value equality of the class and params, so two calls with the same class
        // and equal params get the same instance.
        final ReusableEventKey reusableEventKey = new ReusableEventKey(detachableClass, params);
        Detachable<T> detachable = mReusableEvents.get(reusableEventKey);
        // A new detachable from the factory is neither given the owner here nor added to
        // mCallbacks. An existing one is re-attached to the given owner, and for a
        // DetachableCallback that still holds a different owner this throws.
        if (detachable == null) {
            detachable = factory.create(params);
            mReusableEvents.put(reusableEventKey, detachable);
        } else {
            detachable.onAttach(owner);
        }
        // This is an unchecked cast: the caller's E must match what the factory produced for this
        // key.
        return (E) detachable;
    }

    public void attach(T owner, Bundle bundle) {
        // Saved entries are restored first, so the loop below attaches them together with any
        // callbacks already registered.
        if (bundle != null) {
            handleBundle(bundle);
        }
        for (DetachableEntry<T> entry : mCallbacks) {
            entry.getDetachable().onAttach(owner);
            LOG.d("restore and add callback + '" + entry + "' to list");
        }
    }

    private void handleBundle(Bundle bundle) {
        LOG.d("serialize detachable callbacks");
        final Serializable serializable = bundle.getSerializable(EXTRA_CALLBACKS);
        if (serializable != null) {
            final DetachableHolder<T> holder = (DetachableHolder<T>) serializable;
            for (DetachableEntry<T> entry : holder.mDetachables) {
                LOG.d("restore and add callback + '" + entry + "' to list");
                // Entries are re-added through add, so one equal to an already registered
                // detachable is skipped.
                add(entry.getDetachable(), entry.getSingleDetach(), entry.getRestorable());
            }
            final SerializationDetector sDetector = (SerializationDetector) bundle.getSerializable(SERIALIZATION_DETECTOR);
            // Reused detachables are put back into the map only when a detector is present and
            // reports wasSerialized() false. Otherwise obtainDetachable creates fresh instances
            // for those keys.
            if (sDetector != null && !sDetector.wasSerialized()) {
                mReusableEvents.putAll(holder.mReusableEventKey);
            }
        }
    }

    public void save(Bundle bundle) {
        LOG.d("serialize detachable callbacks");
        // Only recoverable entries are saved. The reusable map is copied into a new HashMap, so
        // later puts and removals on the watcher do not change the saved holder.
        bundle.putSerializable(EXTRA_CALLBACKS, new DetachableHolder<>(getRestorableCallbacks(), new HashMap<>(mReusableEvents)));
        // A new detector is stored on every save so that handleBundle can check it on restore.
        bundle.putSerializable(SERIALIZATION_DETECTOR, new SerializationDetector());
    }

    private List<DetachableEntry<T>> getRestorableCallbacks() {
        final List<DetachableEntry<T>> restorables = new ArrayList<>();
        for (DetachableEntry<T> entry : mCallbacks) {
            if (entry.getRestorable().isRecoverable()) {
                LOG.d("Callback " + entry.getDetachable() + " is going to be serialized");
                restorables.add(entry);
            }
        }
        return restorables;
    }

    public void detach() {
        // Each entry loses its owner, and entries flagged single-detach are also removed. Removing
        // them during the loop works because the copy-on-write list iterates over a snapshot.
        for (DetachableEntry<T> entry : mCallbacks) {
            LOG.d("detach callback = " + entry.getDetachable());
            entry.getDetachable().onDetach();
            if (entry.getSingleDetach().isSingleDetach()) {
                LOG.d("remove callback = " + entry.getDetachable());
                mCallbacks.remove(entry);
            }
        }
        // Completed and reused detachables are detached too, but they stay in their collections.
        for (DetachableEntry<T> entry : mCompletedCallbacks) {
            entry.getDetachable().onDetach();
        }
        for (Detachable<T> detachable : mReusableEvents.values()) {
            detachable.onDetach();
        }
    }

    private static <T> void validateDetachable(Detachable<T> detachable) {
        // Rejects detachables that report isEmpty, such as a DetachableCallback whose owner is
        // null.
        if (detachable.isEmpty()) {
            throw new IllegalArgumentException("Dangerous! Detachable = " + detachable + " class = " + detachable.getClass() + " without reference!");
        }
    }

    public final void add(Intent intent, DetachableResolver<T> resolver) {
        Collection<? extends Detachable<T>> detachables = resolver.resolveDetachables(intent);
        // Every resolved detachable must be a TransitionAccessEvent. The first one that is not
        // throws, after the earlier ones have already been added, and none of them is checked for
        // an owner.
        for (Detachable<T> detachable : detachables) {
            if (detachable instanceof TransitionAccessEvent) {
                add(detachable);
            } else {
                throw new IllegalArgumentException("detachable = " + detachable + " must be extended from TransitionAccessEvent. Current class = " + detachable.getClass());
            }
        }
    }

    public Detachable<T> addOrThrow(Detachable<T> callback) {
        validateDetachable(callback);
        // The default flags keep the callback registered across detach and include it on save.
        return add(callback, new SingleDetach.False(), new Recoverable.True());
    }

    public Detachable<T> addOrThrow(Detachable<T> callback, Recoverable recoverable) {
        validateDetachable(callback);
        return add(callback, recoverable);
    }

    public Detachable<T> addOrThrow(Detachable<T> callback, SingleDetach singleDetach, Recoverable recoverable) {
        validateDetachable(callback);
        return add(callback, singleDetach, recoverable);
    }

    private Detachable<T> add(Detachable<T> callback) {
        return add(callback, new SingleDetach.False(), new Recoverable.True());
    }

    private Detachable<T> add(Detachable<T> callback, Recoverable recoverable) {
        return add(callback, new SingleDetach.False(), recoverable);
    }

    private Detachable<T> add(Detachable<T> callback, SingleDetach singleDetach, Recoverable recoverable) {
        final DetachableEntry<T> entry = new DetachableEntry<>(callback, singleDetach, recoverable);
        // Duplicates are found through DetachableEntry equality, which compares only the
        // detachables. Re-adding one with different flags therefore keeps the flags it was first
        // added with.
        if (!mCallbacks.contains(entry)) {
            LOG.d("add detachable" + entry.getDetachable());
            mCallbacks.add(entry);
        }
        return callback;
    }

    public boolean contains(DetachableEntry<T> entry) {
        return mCallbacks.contains(entry);
    }

    protected DetachableEntry<T> get(int index) {
        return getCallbacks().get(index);
    }

    protected int indexOf(DetachableEntry<T> entry) {
        return getCallbacks().indexOf(entry);
    }

    /**
     * @param callback Callback to remove from internals.
     *                 <p/>
     *                 Deprecated. Callback will be detached on next {@link #detach()} call.
     *                 Until {@link #detach()} is invoked, callback is kept in {@link #mCompletedCallbacks} and can still be called.
     *                 Use {@link #removeNow(Detachable)} instead.
     *                 <p/>
     */
    @Deprecated
    public void remove(Detachable<T> callback) {
        LOG.d("remove detachable = " + callback);
        // The completed entry gets default flags. Removal from mCallbacks matches by detachable
        // equality, whatever flags the registered entry had.
        mCompletedCallbacks.add(new DetachableEntry<>(callback));
        mCallbacks.remove(new DetachableEntry<>(callback));
    }

    /**
     * Immediately detaches and removes callback from watcher
     * @param callback Callback to remove from internals.
     */
    public void removeNow(Detachable<T> callback) {
        LOG.d("remove detachable now = " + callback);
        // Detaches first, then drops the entry and every map key that points to an equal
        // detachable, so the detachable is neither reused nor saved afterwards.
        callback.onDetach();
        mCallbacks.remove(new DetachableEntry<>(callback));
        removeReusableEvent(callback);
    }

    private void removeReusableEvent(Detachable<T> detachable) {
        // An explicit iterator lets matching entries be removed from the HashMap during the walk,
        // since several keys may map to the same detachable.
        final Iterator<Map.Entry<ReusableEventKey, Detachable<T>>> iterator = mReusableEvents.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<ReusableEventKey, Detachable<T>> entry = iterator.next();
            if (entry.getValue().equals(detachable)) {
                iterator.remove();
            }
        }
    }

    public void clear() {
        LOG.d("clear detachables");
        // mReusableEvents is left untouched, so shared detachables can still be obtained after
        // clear.
        mCallbacks.clear();
        mCompletedCallbacks.clear();
    }

    public int size() {
        return mCallbacks.size();
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        // Only registered entries are visited; completed and reused detachables are not.
        for (DetachableEntry entry : mCallbacks) {
            entry.acceptVisitor(visitor);
        }
    }

    /**
     * Pairs a detachable with its flags. Equality and hash use the detachable only, so a lookup
     * built with the one-argument constructor finds an entry whatever its flags.
     */
    static class DetachableEntry<T> implements Serializable, AccessStateVisitorAcceptor {
        private static final long serialVersionUID = -4169745635089849L;
        private final Detachable<T> mDetachable;
        private final SingleDetach mSingleDetach;
        private final Recoverable mRestorable;

        DetachableEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable recoverable) {
            mDetachable = detachable;
            mSingleDetach = singleDetach;
            mRestorable = recoverable;
        }

        DetachableEntry(Detachable<T> detachable) {
            this(detachable, new SingleDetach.False(), new Recoverable.True());
        }

        public Detachable<T> getDetachable() {
            return mDetachable;
        }

        public SingleDetach getSingleDetach() {
            return mSingleDetach;
        }

        public Recoverable getRestorable() {
            return mRestorable;
        }

        @Override
        public void acceptVisitor(Visitor visitor) {
            // Detachables that cannot accept a visitor are skipped.
            if (mDetachable instanceof AccessStateVisitorAcceptor) {
                ((AccessStateVisitorAcceptor) mDetachable).acceptVisitor(visitor);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof DetachableEntry)) {
                return false;
            }
            return mDetachable.equals(((DetachableEntry) o).getDetachable());
        }

        @Override
        public int hashCode() {
            return mDetachable.hashCode();
        }
    }

    /**
     * This is the serialized form stored in the bundle under EXTRA_CALLBACKS.
     */
    static class DetachableHolder<T> implements Serializable {
        private static final long serialVersionUID = -7072210233513719718L;

        public final Collection<DetachableEntry<T>> mDetachables;
        public final HashMap<ReusableEventKey, Detachable<T>> mReusableEventKey;

        DetachableHolder(Collection<DetachableEntry<T>> detachables, HashMap<ReusableEventKey, Detachable<T>> reusableEventKey) {
            mDetachables = detachables;
            mReusableEventKey = reusableEventKey;
        }
    }

    /**
     * A map key made from a class and serializable params. Params may be null, and Objects.equals
     * and Objects.hash treat two nulls as equal.
     */
    private static class ReusableEventKey implements Serializable {
        private static final long serialVersionUID = 6372943305358253319L;
        private final Class mClass;
        private final Serializable mParams;

        private ReusableEventKey(Class detachableClass, Serializable params) {
            mClass = detachableClass;
            mParams = params;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof ReusableEventKey))
                return false;
            final ReusableEventKey that = (ReusableEventKey) o;
            return Objects.equals(mClass, that.mClass) && Objects.equals(mParams, that.mParams);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mClass, mParams);
        }
    }
}
