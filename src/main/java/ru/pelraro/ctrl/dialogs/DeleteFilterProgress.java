/*
 * Shows a progress dialog while filters of one account are deleted through the DataManager, then
 * reports the outcome. newInstance packs the account name and filter names into the fragment
 * arguments, and startRequest hands a DeleteFilterEvent to runAccessEvent. That event's access
 * reads the arguments back and passes itself as the listener to deleteFilter. The listener from
 * getCallHandler turns success into a toast plus RESULT_OK and failure into a toast plus an
 * analytics event, dismissing the dialog in both cases. Cancellation, denied access and onAccess
 * also dismiss it, through dismissAllowingStateLoss so closing works even after instance state is
 * saved.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

public class DeleteFilterProgress extends AccessDialogFragment {

    public static DeleteFilterProgress newInstance(String accountName, String... filters) {
        DeleteFilterProgress dlg = new DeleteFilterProgress();
        dlg.setArguments(createArguments(0, R.string.filter_deleting_progress, accountName, filters));
        return dlg;
    }

    /**
     * The keys "filters" and "account_name" must match the ones read in DeleteFilterEvent.access;
     * calling with no filters stores an empty array, not null.
     */
    protected static Bundle createArguments(int iconId, int messageId, String accountName, String... filters) {
        Bundle args = createDialogArguments(iconId, messageId);
        args.putStringArray("filters", filters);
        args.putString("account_name", accountName);
        return args;
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new DeleteFilterEvent(this));
    }

    /**
     * Called from the listener on success: shows a confirmation toast, then reports RESULT_OK
     * through deliverResultCode before the listener dismisses the dialog.
     */
    private void onDeleteSuccess() {
        Toast.makeText(getActivity(), R.string.delete_filter_status_ok, Toast.LENGTH_SHORT).show();
        deliverResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onDeleteError(String error) {
        Toast.makeText(getActivity(), R.string.delete_filter_status_error, Toast.LENGTH_SHORT).show();
        // When the fragment is not added, a DetachedContext is chosen and the instanceof check
        // below skips tracking, so the event is sent only while attached.
        ContextWrapper context = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null status into the text "null", so the map never holds a null
        // value.
        params.put("Error", String.valueOf(error));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Settings_Filters_Error", params);
        }
    }

    /**
     * Serializable access event, hence serialVersionUID, tied to its dialog as owner; its listener
     * type is DeleteFilterListener, built in getCallHandler.
     */
    private static class DeleteFilterEvent extends FragmentAccessEvent<DeleteFilterProgress, DataManager.DeleteFilterListener> {

        private static final long serialVersionUID = -5753297406902400706L;

        protected DeleteFilterEvent(DeleteFilterProgress dlg) {
            super(dlg);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Account and filters are read from the owning dialog's arguments at access time, so
            // the event keeps no copy of them; the event itself is passed as the delete listener.
            DeleteFilterProgress dlg = getOwnerOrThrow();
            Bundle args = dlg.getArguments();
            final DataManager dataManager = getDataManagerOrThrow();
            dataManager.deleteFilter(holder, this, args.getString("account_name"), args.getStringArray("filters"));
        }

        @Override
        public boolean onCancelled() {
            // getOwner is null-checked here instead of using getOwnerOrThrow, so a cancel after
            // the dialog is gone does nothing; true is returned in every case.
            DeleteFilterProgress owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        protected void onAccess(@NonNull DeleteFilterProgress progress) {
            // The inherited handling runs first, then the progress dialog is closed.
            super.onAccess(progress);
            progress.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            DeleteFilterProgress dlg = getOwnerOrThrow();
            dlg.dismissAllowingStateLoss();
        }

        @NonNull
        @Override
        protected DataManager.DeleteFilterListener getCallHandler(@NonNull final DeleteFilterProgress progress) {
            // Each callback runs the outcome method before dismissing, so the toast and the result
            // are issued while the dialog is still present.
            return new DataManager.DeleteFilterListener() {
                @Override
                public void onSuccess() {
                    progress.onDeleteSuccess();
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String status) {
                    progress.onDeleteError(status);
                    progress.dismissAllowingStateLoss();
                }
            };
        }
    }
}
