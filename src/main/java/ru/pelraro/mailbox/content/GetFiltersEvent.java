/*
 * Loads every filter of one account and passes them to the subclass hook. A null result is
 * replaced with an empty list, so the hook's @NonNull list is upheld; errors are ignored.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;

public abstract class GetFiltersEvent<T extends FilterSettingsFragment> extends FragmentAccessEvent<T, DataManager.GetFiltersListener> {

    private static final long serialVersionUID = -2495225151232597907L;
    /**
     * The account whose filters are requested.
     */
    private final String mAcc;

    protected GetFiltersEvent(T owner, String account) {
        super(owner);

        mAcc = account;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        getDataManagerOrThrow().getFilters(mAcc, this);
    }

    @NonNull
    @Override
    protected DataManager.GetFiltersListener getCallHandler(@NonNull final T owner) {
        return new DataManager.GetFiltersListener() {
            @Override
            public void onSuccess(List<Filter> filter) {
                // Turns a null result into an immutable empty list, so subclasses never see null.
                List<Filter> filters = filter == null ? Collections.<Filter>emptyList() : filter;
                GetFiltersEvent.this.onFiltersLoadingCompleted(owner, filters);
            }

            @Override
            public void onError() {

            }
        };
    }

    /**
     * Called with the owner and a non-null list, which may be empty.
     */
    protected abstract void onFiltersLoadingCompleted(@NonNull T owner, @NonNull List<Filter> filters);
}
