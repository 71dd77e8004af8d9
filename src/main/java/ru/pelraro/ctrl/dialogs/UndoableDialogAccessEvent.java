package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoListener;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DetachableCallback;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.sound.Sound;
import ru.pelraro.util.MailEventCounter;

/**
 * The event of an undoable edit dialog. It runs the edit; when the edit is done it closes the dialog and reports to
 * its target, with the event's id in the {@link MailEventCounter} as "extra_undo". The screen that takes that id
 * attaches to the event and, being an {@link UndoListener}, gets the undo bar once it has taken the event and the
 * edit can be undone.
 */
public abstract class UndoableDialogAccessEvent<T extends UndoableDialogFragment>
        extends FragmentAccessEvent<T, DataManager.OnCompleteListener> implements UndoPreparedListener {

    private static final long serialVersionUID = 1L;

    private final String mUndoMessage;
    private final Sound mSound;
    private final UndoPreparedListener mUndoPreparedListener;
    /**
     * Transient, so a restored event has no action until access runs again, and shows no undo bar
     * until then.
     */
    private transient MoveAction mAction;
    /**
     * The undo bar waits for this flag, an action and a taker, whichever of them comes last.
     */
    private boolean mUndoPrepared;
    /**
     * The screen that took the event: the dialog, closing, lets go of the event's owner, which may come before the
     * edit can be undone.
     */
    private transient UndoListener mTaker;

    protected UndoableDialogAccessEvent(T fragment, String undoMessage, UndoPreparedListener undoPreparedListener) {
        this(fragment, undoMessage, null, undoPreparedListener);
    }

    protected UndoableDialogAccessEvent(T fragment, String undoMessage, Sound sound, UndoPreparedListener undoPreparedListener) {
        super(fragment);
        mUndoMessage = undoMessage;
        mSound = sound;
        mUndoPreparedListener = undoPreparedListener;
    }

    /**
     * Returns the action that the undo bar offers; it is called each time the event gets access.
     */
    abstract MoveAction getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException;

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        mAction = getUndoableAction(holder);
    }

    /**
     * This event, then the listener the dialog was given.
     */
    protected List<UndoPreparedListener> getUndoListeners() {
        List<UndoPreparedListener> listeners = new ArrayList<>();
        listeners.add(this);
        // The dialog's own listener is optional; without it, only this event listens.
        if (mUndoPreparedListener != null) {
            listeners.add(mUndoPreparedListener);
        }
        return listeners;
    }

    protected Intent getResultIntent() {
        return new Intent().putExtra("editor_factory", getOwnerOrThrow().getEditorFactory());
    }

    /**
     * The edit is done: the dialog reports with the event's id and closes.
     */
    protected void onComplete(@NonNull T owner) {
        Intent result = getResultIntent();
        // The event is registered and detached before the result goes out, so the screen that
        // reads "extra_undo" can take it at once.
        result.putExtra("extra_undo", String.valueOf(MailEventCounter.from(getAppContextOrThrow()).register(this)));
        onDetach();
        owner.deliverResult(Activity.RESULT_OK, result);
    }

    @NonNull
    @Override
    protected DataManager.OnCompleteListener getCallHandler(@NonNull final T owner) {
        return new DataManager.OnCompleteListener() {
            @Override
            public void onCompleted() {
                onComplete(owner);
            }
        };
    }

    @Override
    public boolean onCancelled() {
        // The dialog may already be gone; the cancel counts as handled either way.
        T owner = getOwner();
        if (owner != null) {
            owner.dismissAllowingStateLoss();
        }
        return true;
    }

    @Override
    public void onUndoPrepared() {
        mUndoPrepared = true;
        showUndoIfPrepared();
    }

    @Override
    public void onUndoCancelled() {
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
    }

    /**
     * The owner is read untyped: once the dialog has reported, it is the screen that took the event, which calls
     * this when it takes it (an edit made on a screen that has closed since was prepared before).
     */
    public void showUndoIfPrepared() {
        Object owner = ((DetachableCallback<?, ?>) this).getOwner();
        // An owner that is not an UndoListener leaves the last taker in place.
        if (owner instanceof UndoListener) {
            mTaker = (UndoListener) owner;
        }
        // Shown only once all three are set, whether onUndoPrepared or the taker's call comes
        // last.
        if (mUndoPrepared && mAction != null && mTaker != null) {
            mTaker.showUndo(mAction, mUndoMessage, mSound);
        }
    }
}
