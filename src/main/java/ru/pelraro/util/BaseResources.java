package ru.pelraro.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;

/**
 * Resources over the assets, display metrics and configuration of the given base resources; its texts and strings
 * are the base's packaged ones, for subclasses that put their own values in front of them.
 */
public class BaseResources extends Resources {

    private final Resources base;

    @SuppressWarnings("deprecation")
    public BaseResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return base.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return base.getText(id, def);
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        return base.getString(id);
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return base.getString(id, formatArgs);
    }
}
