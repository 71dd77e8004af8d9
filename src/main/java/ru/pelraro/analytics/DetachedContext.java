package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * Stands for a context that is gone (a detached fragment): analytics methods send nothing from it.
 */
public class DetachedContext extends ContextWrapper {

    public DetachedContext() {
        // There is no base context, so any method that reaches the base fails.
        super(null);
    }
}
