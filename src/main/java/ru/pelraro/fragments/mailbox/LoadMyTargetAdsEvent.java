/*
 * Asks the ad loader for ads and hands the loaded items to the owner fragment. The event passes
 * itself to load as the listener, and getCallHandler supplies the listener bound to the owner. The
 * owner must be both a FilterSettingsFragment and an AdapterItemsListener.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.ads.callback.MyTargetAdsListener;
import ru.pelraro.ads.MyTargetAdsLoader;
import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

public class LoadMyTargetAdsEvent<T extends FilterSettingsFragment & AdapterItemsListener> extends FragmentAccessEvent<T, MyTargetAdsListener>
{

    private static final long serialVersionUID = -7340115045165951584L;

    public LoadMyTargetAdsEvent(T ownerFragment) {
        super(ownerFragment);
    }

    @Override
    public void access(AccessCallBackHolder root) throws AccessibilityException {
        MyTargetAdsLoader.from(getAppContextOrThrow()).load(this);
    }

    @NonNull
    @Override
    protected MyTargetAdsListener getCallHandler(@NonNull final T a) {

        return new MyTargetAdsListener()
        {
            @Override
            public void onAdsLoaded(@Nullable List<AdapterMailItem> list) {
                // A null list means nothing was loaded, so the owner's items are left as they are.
                if (list != null) {
                    a.onItemsChanged(list);
                }
            }
        };
    }
}
