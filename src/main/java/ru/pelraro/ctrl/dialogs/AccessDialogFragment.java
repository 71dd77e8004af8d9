package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.AccessorFactory;
import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.EventAccessorImpl;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.CancelAccessDelegate;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A progress dialog that runs one request through access events: the request starts once, when the dialog first
 * shows; its pending events live through the dialog's recreation. Access errors go to the activity when it resolves
 * them, else they are given up (which closes the dialog).
 */
public abstract class AccessDialogFragment extends ActionCompleteDialog implements AccessorFactory, EventAccessor {

    private final EventAccessorImpl mAccessor = new EventAccessorImpl();
    private final AccessibilityErrorDelegate mCancelDelegate = new CancelAccessDelegate();
    private boolean mRequestStarted;

    protected static Bundle createDialogArguments(int progressDrawable, int progressTitle) {
        Bundle args = new Bundle();
        args.putInt("extra_progress_drawable", progressDrawable);
        args.putInt("extra_progress_title", progressTitle);
        return args;
    }

    protected abstract void startRequest();

    protected void runAccessEvent(BaseAccessEvent event) {
        postEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        mRequestStarted = savedInstanceState != null && savedInstanceState.getBoolean("extra_request_started");
        mAccessor.setAccessor(new SimpleAccessor(createDelegate(), CommonDataManager.from(getContext())));
        mAccessor.attach(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        int title = getArguments() != null ? getArguments().getInt("extra_progress_title") : 0;
        if (title != 0) {
            dialog.setMessage(getString(title));
        }
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mRequestStarted) {
            mRequestStarted = true;
            startRequest();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_request_started", mRequestStarted);
        mAccessor.save(outState);
    }

    @Override
    public void onDestroy() {
        mAccessor.detach();
        mAccessor.clearAccessor();
        super.onDestroy();
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        return getActivity() instanceof AccessibilityErrorDelegate ? (AccessibilityErrorDelegate) getActivity() : mCancelDelegate;
    }

    @Override
    public EventAccessor getAccessor() {
        return this;
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        mAccessor.postEvent(event);
    }

    @Override
    public void removeDetachable(Detachable event) {
        mAccessor.removeDetachable(event);
    }
}
