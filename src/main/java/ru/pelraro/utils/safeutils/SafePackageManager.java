/*
 * Each typed query wraps one PackageManager method in a PackageManagerCall and runs it through
 * call. call turns a RuntimeException into a failed Result. withDefault on a failed Result puts in
 * the fallback. A Result that succeeded keeps its value, even a null one. The typed methods cast
 * the Object-typed Result through Result<?> to their own type; this cast is unchecked and relies
 * on the method returning that type.
 */
package ru.pelraro.utils.safeutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import ru.pelraro.util.log.Log;

/**
 * Calls the PackageManager so that a failing call (a dead package manager, a missing package) gives a default
 * instead of an exception.
 */
public class SafePackageManager {

    private static final Log LOG = Log.getLog(SafePackageManager.class);

    private final PackageManager packageManager;

    private SafePackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public static SafePackageManager from(Context context) {
        return new SafePackageManager(context.getPackageManager());
    }

    @SuppressWarnings("unchecked")
    public Result<PackageInfo> getPackageInfo(final String packageName, final int flags) {
        return (Result<PackageInfo>) (Result<?>) call(new PackageManagerCall() {
            @Override
            public Object call(Object packageManager) {
                try {
                    return ((PackageManager) packageManager).getPackageInfo(packageName, flags);
                } catch (PackageManager.NameNotFoundException e) {
                    // The checked lookup failure is rethrown as an unchecked exception so that
                    // call catches it. A missing package then becomes a failed Result like any
                    // other failure.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public Result<List<ResolveInfo>> queryIntentActivities(final Intent intent, final int flags) {
        return (Result<List<ResolveInfo>>) (Result<?>) call(new PackageManagerCall() {
            @Override
            public Object call(Object packageManager) {
                return ((PackageManager) packageManager).queryIntentActivities(intent, flags);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public Result<ResolveInfo> resolveActivity(final Intent intent, final int flags) {
        return (Result<ResolveInfo>) (Result<?>) call(new PackageManagerCall() {
            @Override
            public Object call(Object packageManager) {
                return ((PackageManager) packageManager).resolveActivity(intent, flags);
            }
        });
    }

    /**
     * Only RuntimeExceptions turn into a failed Result. Errors and other throwables still reach
     * the caller.
     */
    public Result<Object> call(PackageManagerCall call) {
        try {
            return new Result<>(call.call(packageManager), false);
        } catch (RuntimeException e) {
            LOG.w("Package manager call failed", e);
            return new Result<>(null, true);
        }
    }

    /**
     * The outcome of a call: its value, or the default when the call failed.
     */
    public static class Result<T> {
        private final T value;
        private final boolean failed;

        Result(T value, boolean failed) {
            this.value = value;
            this.failed = failed;
        }

        public Result<T> withDefault(T defaultValue) {
            // This returns a new Result that has not failed, so a second withDefault on it has no
            // effect.
            return failed ? new Result<>(defaultValue, false) : this;
        }

        public T get() {
            return value;
        }
    }
}
