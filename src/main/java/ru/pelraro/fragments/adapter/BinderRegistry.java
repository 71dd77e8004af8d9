package ru.pelraro.fragments.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The binders of a banner by the holder class they are for; a row gets the binder of each class it is an instance of,
 * in the order they were registered.
 */
public class BinderRegistry {
    private final Map<Class<? extends BannersAdapter.NativeAdHolder>, HolderBinder> binders = new LinkedHashMap<>();

    public BinderRegistry register(Class<? extends BannersAdapter.NativeAdHolder> holderClass, HolderBinder binder) {
        // Registering a class again replaces its binder but keeps the class's first place in the
        // order.
        binders.put(holderClass, binder);
        return this;
    }

    public void bind(BannersAdapter.NativeAdHolder holder) {
        for (Map.Entry<Class<? extends BannersAdapter.NativeAdHolder>, HolderBinder> entry : binders.entrySet()) {
            // isInstance matches subclasses too, so one row can get several binders; a null holder
            // gets none.
            if (entry.getKey().isInstance(holder)) {
                entry.getValue().bind(holder);
            }
        }
    }
}
