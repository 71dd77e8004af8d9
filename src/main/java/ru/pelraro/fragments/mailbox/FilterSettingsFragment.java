package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Base of the screens that reach data through access events: it runs the events it is posted and keeps the pending
 * ones through its recreation. Access errors go to the activity, which resolves them. It shows snackbars and the
 * progress of a send in the screen's content, unless a subclass names its own container.
 */
public class FilterSettingsFragment extends SnackbarBaseFragment implements AccessorFactory, EventAccessor {

    private final EventAccessorImpl mAccessor = new EventAccessorImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The accessor must be set before attach, since attach may run pending events restored
        // from the saved state.
        mAccessor.setAccessor(new SimpleAccessor(createDelegate(), CommonDataManager.from(getContext())));
        // A null state means the fragment was created fresh; otherwise the events still pending
        // when the state was saved are taken back.
        mAccessor.attach(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending events, so that onCreate can restore them after the fragment is
        // recreated.
        mAccessor.save(outState);
    }

    @Override
    public void onDestroy() {
        // Detaches first, so no event reaches the fragment once its accessor is cleared.
        mAccessor.detach();
        mAccessor.clearAccessor();
        super.onDestroy();
    }

    @Override
    public View getSnackbarContainer() {
        // The whole content of the activity; subclasses may name a narrower container.
        return getActivity().findViewById(android.R.id.content);
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // Null when the activity cannot resolve access errors.
        return getActivity() instanceof AccessibilityErrorDelegate ? (AccessibilityErrorDelegate) getActivity() : null;
    }

    @Override
    public EventAccessor getAccessor() {
        // The fragment itself is the accessor; it forwards every call to mAccessor.
        return this;
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        mAccessor.postEvent(event);
    }

    public void postEventDetached(BaseAccessEvent event, SingleDetach singleDetach) {
        // The event runs detached, through the given SingleDetach.
        mAccessor.postEventDetached(event, singleDetach);
    }

    @Override
    public void removeDetachable(Detachable event) {
        mAccessor.removeDetachable(event);
    }
}
