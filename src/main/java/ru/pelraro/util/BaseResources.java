package ru.pelraro.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;

/**
 * Resources over the assets, display metrics and configuration of the given base resources; its texts and strings
 * are the base's packaged ones, for subclasses that put their own values in front of them.
 */
public class BaseResources extends Resources {

    /**
     * Only texts and strings go to the base; every other lookup runs through the shared
     * implementation.
     */
    private final Resources base;

    public BaseResources(Resources base) {
        // The base's class loader and implementation: drawables (a progress bar's) inflate with the app's classes.
        super(base.getClassLoader());
        setImpl(base.getImpl());
        this.base = base;
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // A subclass overrides these four and falls back here through super to the base's packaged
        // values.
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
