/*
 * Keeps the name of the distributor the app was first installed from, stored in default shared
 * preferences under one key. On construction it notes whether a name is already stored and whether
 * a fixed package's first install time differs from its last update time. performGetProp asks
 * CommonDataManager for system properties only when no name is stored and those times differ, and
 * the callback then saves the result. getDistributor prefers the value set during this run, then
 * the stored one, then a fixed default.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import javax.annotation.Nullable;

import ru.pelraro.Distributors;
import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.SafePackageManager;

@LogConfig(logLevel = Level.D, logTag = "DistributorStore")
public class DistributorStore {
    private static final Log LOG = Log.getLog(DistributorStore.class);
    private final boolean mIsMultipleAppUpdates;
    private final SharedPreferences mPrefsDefault;
    private final MailApplication mApp;
    @Nullable
    private String mDistributor;
    private final boolean mIsDistributorExist;

    public DistributorStore(MailApplication app) {
        mPrefsDefault = PreferenceManager.getDefaultSharedPreferences(app);
        mApp = app;
        PackageInfo info = SafePackageManager.from(app).getPackageInfo("com.my.mail", 0).withDefault(null).get();
        // This is true once the package has been updated after installing. For example, a first
        // install time of 1000 and a last update time of 5000 give true, while equal times give
        // false.
        mIsMultipleAppUpdates = info.firstInstallTime != info.lastUpdateTime;
        mIsDistributorExist = !TextUtils.isEmpty(getDistributorFromPrefsOrNull(mApp));
        LOG.d("info.firstInstallTime = " + info.firstInstallTime + " info.lastUpdateTime = " + info.lastUpdateTime + "; mIsOrganicInstall = " + mIsMultipleAppUpdates);
    }

    private boolean isMultipleAppUpdates() {
        return mIsMultipleAppUpdates;
    }

    public void performGetProp() {
        if (!mIsDistributorExist && isMultipleAppUpdates()) {
            CommonDataManager.from(mApp).getSystemProperties(new GetSystemPropCallback(this));
        }
    }

    public String getDistributor() {
        // An empty or unset in-memory value falls through to preferences, which may still hold a
        // name saved earlier.
        return TextUtils.isEmpty(mDistributor) ? getDistributorFromPrefsDirectly(mPrefsDefault) : mDistributor;
    }

    @NonNull
    private static String getDistributorFromPrefsDirectly(SharedPreferences prefs) {
        // Falls back to a fixed default name when nothing is stored, unlike
        // getDistributorFromPrefsOrNull, which returns null.
        return prefs.getString("first_app_distributor", "google");
    }

    @NonNull
    public static Distributors.Distributor getDistributorFromPrefsDirectly(Context context) {
        return Distributors.Distributor.fromName(getDistributorFromPrefsDirectly(PreferenceManager.getDefaultSharedPreferences(context)));
    }

    @Nullable
    public static String getDistributorFromPrefsOrNull(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("first_app_distributor", null);
    }

    public void setDistributor(String distributor) {
        // A null name is rejected. The value is written with apply, so the field is current at
        // once while the disk write happens in the background.
        if (distributor == null) {
            throw new IllegalArgumentException("distributor is null");
        }
        mDistributor = distributor;
        mPrefsDefault.edit().putString("first_app_distributor", mDistributor).apply();
    }

    /**
     * A static nested class that holds an explicit store reference. On success it saves the
     * reported distributor through setDistributor, which throws for a null name.
     */
    private static class GetSystemPropCallback extends SimpleCallback<DataManager.GetSystemPropertiesListener> {
        private final DistributorStore mStore;

        public GetSystemPropCallback(DistributorStore store) {
            mStore = store;
        }

        @Override
		protected DataManager.GetSystemPropertiesListener getCallHandler() {
            return new DataManager.GetSystemPropertiesListener() {
                @Override
                public void onSuccess(String distributor) {
                    mStore.setDistributor(distributor);
                }
            };
        }
    }
}
