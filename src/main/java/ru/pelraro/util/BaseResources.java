package ru.pelraro.util;

import android.content.res.Resources;

/**
 * Resources over the assets, display metrics and configuration of the given base resources, for subclasses that
 * put their own values in front of the packaged ones.
 */
public class BaseResources extends Resources {

    @SuppressWarnings("deprecation")
    public BaseResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
