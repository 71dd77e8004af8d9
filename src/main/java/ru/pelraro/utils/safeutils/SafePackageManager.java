package ru.pelraro.utils.safeutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Calls the PackageManager, giving a default value instead of throwing when the call fails.
 */
public class SafePackageManager {
    private final PackageManager packageManager;

    private SafePackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public static SafePackageManager from(Context context) {
        return new SafePackageManager(context.getPackageManager());
    }

    public Call<List<ResolveInfo>> queryIntentActivities(final Intent intent, final int flags) {
        return new Call<List<ResolveInfo>>() {
            @Override
            protected List<ResolveInfo> call() {
                return packageManager.queryIntentActivities(intent, flags);
            }
        };
    }

    /**
     * A package manager call run by {@link #get()}.
     */
    public abstract static class Call<T> {
        private T defaultValue;

        protected abstract T call();

        public Call<T> withDefault(T value) {
            defaultValue = value;
            return this;
        }

        public T get() {
            try {
                return call();
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }
}
