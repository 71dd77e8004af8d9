/*
 * Loads one filter by id and account for a filter settings fragment and hands it to the owner
 * through onQueryComplete. A null filter shows a long "unable to load filter" toast instead, when
 * an app context exists; errors are ignored.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;

public class GetFilterEvent<T extends FilterSettingsFragment & GetFilterEvent.OnCompleteListener> extends FragmentAccessEvent<T, DataManager.GetFilterListener> {

    private static final long serialVersionUID = 2705462689401343970L;

    public interface OnCompleteListener {

        void onQueryComplete(Filter filter);
    }

    /**
     * The filter id and the account passed to the data manager lookup.
     */
    private final String mId;
    private final String mAccount;

    public GetFilterEvent(T owner, String id, String account) {
        super(owner);

        mId = id;
        mAccount = account;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        // Registers this event as the listener; the result arrives through getCallHandler.
        getDataManagerOrThrow().getFilter(mId, mAccount, this);
    }

    @NonNull
    @Override
    protected DataManager.GetFilterListener getCallHandler(@NonNull final T owner) {
        return new DataManager.GetFilterListener() {
            @Override
            public void onSuccess(Filter filter) {
                Context appContext = getAppContext();
                // With a null filter and no app context, the toast is skipped and onQueryComplete
                // receives null.
                if (filter == null && appContext != null) {
                    Toast.makeText(appContext, appContext.getString(R.string.unable_to_load_filter), Toast.LENGTH_LONG).show();
                    return;
                }
                owner.onQueryComplete(filter);
            }

            // Errors are ignored and the owner is not notified.
            @Override
            public void onError() {

            }
        };
    }
}
