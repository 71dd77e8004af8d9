/*
 * Fragment base that owns a snackbar updater and a sending-progress updater built on top of it.
 * onCreateView creates both over the host's snackbar container, or over the root's coordinator
 * layout when the host gives none. onStart registers this fragment for progress updates and
 * attaches the snackbar, and onStop undoes both steps. Statuses delivered to updateProgress are
 * shown through the sending updater.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.ProgressListenerRegistry;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.content.SendingMessageSnackBarUpdater;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.utils.Locator;

public abstract class SnackbarBaseFragment extends BaseAdvertisingFragment implements SnackbarHost, SnackbarHolder, ProgressListenerHolder {

    /**
     * Both updaters stay null until onCreateView, so updateProgress, showSnackbar, onStart and
     * onStop depend on the view having been created.
     */
    private SendingMessageSnackBarUpdater sendingUpdater;
    private SnackbarUpdater snackbarUpdater;

    @Override
    public void updateProgress(Object status) {
        // The status is cast to SendMessageProgressDetachableStatus, and any other type throws
        // ClassCastException.
        updateSendProgress((SendMessageProgressDetachableStatus) status);
    }

    public void updateSendProgress(SendMessageProgressDetachableStatus info) {
        sendingUpdater.updateSnackBarView(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup snackBarViewGroup = (ViewGroup) getSnackbarContainer();

        if (snackBarViewGroup == null) {
            // Fallback for when getSnackbarContainer returns null. The layout must then contain a
            // ViewGroup with the id coordinator_layout.
            snackBarViewGroup = (ViewGroup) root.findViewById(R.id.coordinator_layout);
        }
        snackbarUpdater = new SnackbarUpdater(snackBarViewGroup, inflater, getContext());
        sendingUpdater = new SendingMessageSnackBarUpdater(snackbarUpdater);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Locator.from(getContext()).locate(ProgressListenerRegistry.class).register(this);
        snackbarUpdater.onAttachSnackBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        sendingUpdater.onDetach();
        snackbarUpdater.onDetachSnackBar();
        // Mirrors the registration in onStart, so this fragment is registered for progress only
        // between onStart and onStop.
        Locator.from(getContext()).locate(ProgressListenerRegistry.class).unregister(this);
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackBar) {
        snackbarUpdater.show(snackBar);
        // Always reports that the snackbar was handled.
        return true;
    }
}
