/*
 * Builds request parameters that describe the device, the app build, the user's session counts and
 * a stored remote-config state. The Default subclass gathers every value once in its constructor
 * and stores it in a final field whose @Param annotation gives the GET name. The values come from
 * default shared preferences, string resources, system services, DeviceInfo and SafePackageManager
 * calls. Constructor order matters: mAppVersion must be assigned before getBuildNumber runs, since
 * that method parses it and throws while it is still null. equals and hashCode compare the
 * gathered device and app values, but not the config hash, config version, segment, tracker id or
 * app environment.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.deviceinfo.AndroidIdProvider;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.SessionUtils;
import ru.pelraro.utils.safeutils.PackageManagerCall;
import ru.pelraro.utils.safeutils.SafePackageManager;

public class OmicronParams extends MailboxParams {

    public OmicronParams(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    /**
     * This is a snapshot: values are read at construction and never refreshed, so a long-lived
     * instance keeps the connection type, screen size and session counts as they were then.
     */
    public static class Default extends OmicronParams {

        @Param(method = HttpMethod.GET, name = "cond_s")
        private final String mConfigHash;
        @Param(method = HttpMethod.GET, name = "config_v")
        private final String mConfigVersion;
        @Param(method = HttpMethod.GET, name = "segment")
        private final String mSegment;
        @Param(method = HttpMethod.GET, name = "mytracker_id")
        private final String mMyTrackerId;
        @Param(method = HttpMethod.GET, name = "device_model")
        private final String vendorId;
        @Param(method = HttpMethod.GET, name = "device_id")
        private final String deviceId;
        @Param(method = HttpMethod.GET, name = "connection_type")
        private final String connection;
        @Param(method = HttpMethod.GET, name = "device_width")
        private final Integer width;
        @Param(method = HttpMethod.GET, name = "device_height")
        private final Integer height;
        /**
         * Sent through getAccounts as one comma-separated string rather than from the raw array.
         */
        @Param(method = HttpMethod.GET, name = "account", optional = true, getter = "getAccounts")
        private final Account[] accounts;
        @Param(method = HttpMethod.GET, name = "operator_name")
        private final String mSimOperatorName;
        @Param(method = HttpMethod.GET, name = "app_id")
        private final String mAppPackage;
        /**
         * Shares the GET name device_id with deviceId above; this field holds the Android id,
         * while deviceId comes from DeviceInfo.
         */
        @Param(method = HttpMethod.GET, name = "device_id")
        private final String mAndroidId;
        @Param(method = HttpMethod.GET, name = "advertising_id")
        private final String mAdvertisingId;
        /**
         * Not sent as a parameter; it serves as the input for build and version parsing and for
         * equality.
         */
        private final String mAppVersion;
        @Param(method = HttpMethod.GET, name = "os_version")
        private final String mOsVersion;
        @Param(method = HttpMethod.GET, name = "lang")
        private final String mLang;
        @Param(method = HttpMethod.GET, name = "timezone")
        private final String mTimezone;
        @Param(method = HttpMethod.GET, name = "current_session")
        private final String mSessionCurrent;
        @Param(method = HttpMethod.GET, name = "total_sessions")
        private final String mSessionTotal;
        @Param(method = HttpMethod.GET, name = "advertising_tracking_enabled")
        private final String mAdvertisingTracking;
        @Param(method = HttpMethod.GET, name = "app_build")
        private final String mBuildNumber;
        @Param(method = HttpMethod.GET, name = "app_version")
        private final String mVersionNumber;
        @Param(method = HttpMethod.GET, name = "app_env")
        private final String mAppEnv;

        public Default(Context context) {
            // Passes a null mailbox context to MailboxParams; every value here comes from the
            // Android context instead.
            super(null);
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            // The three config values are null when the preferences hold no such keys.
            mConfigHash = shared.getString("omicron_config_hash", null);
            mConfigVersion = shared.getString("omicron_config_version", null);
            mSegment = shared.getString("omicron_segment", null);
            mMyTrackerId = context.getString(R.string.adman_install_tracker_app_id);
            // Joins manufacturer and model with a single space.
            vendorId = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);

            DeviceInfo deviceInfo = new DeviceInfo(context);
            deviceId = deviceInfo.getId();
            connection = getConnection(context);
            width = getScreenWidth(context);
            height = getScreenHeight(context);
            accounts = Authenticator.getAccountDataStore(context).getAccounts("com.my.mail");
            mSimOperatorName = retrieveOperatorName(context);
            mAppPackage = context.getPackageName();
            mAndroidId = new AndroidIdProvider().getAndroidId(context);

            mAdvertisingId = getAdvertisingId(context);

            // Package name and version resource are concatenated with no separator; the regex
            // later finds the dotted version inside this combined string.
            mAppVersion = context.getPackageName() + context.getResources().getString(R.string.app_version);
            mOsVersion = deviceInfo.getOsVersion();
            mLang = deviceInfo.getLanguage();
            mTimezone = deviceInfo.getTimezone();
            mSessionCurrent = String.valueOf(SessionUtils.getCurrentSession(context));
            mSessionTotal = String.valueOf(SessionUtils.getTotalSessions(context));
            // Yields 1 or 0 as text, with 0 as the fallback value.
            mAdvertisingTracking = isAdsEnabled(context);
            // Must run after mAppVersion is set above; moving it earlier makes getBuildNumber
            // throw IllegalArgumentException.
            BuildInfo buildInfo = getBuildNumber();
            mBuildNumber = buildInfo.build;
            mVersionNumber = buildInfo.version;
            mAppEnv = getAppEnv();
        }

        public static Default from(Context context) {
            // Same as the constructor; every call gathers fresh values.
            return new Default(context);
        }

        /**
         * Matches three dot-separated numbers, a fourth number after a dot, optional whitespace
         * and an optional beta, alpha or public_beta suffix; for 7.4.0.1234 beta the groups are
         * 7.4.0, 1234 and beta.
         */
        private static final String REGEXP = "(\\d+\\.\\d+\\.\\d+)\\.(\\d+)\\s*(beta|alpha|public_beta)?";

        private String getAppEnv() {
            // The compared value is the constant release, so this method returns release.
            String currentVersionName = "release";
            if (currentVersionName.equals("release")) {
                return "release";
            } else if (currentVersionName.equals("alpha")) {
                return "alpha";
            } else if (currentVersionName.equals("beta")) {
                return "beta";
            } else {
                return "";
            }
        }

        private BuildInfo getBuildNumber() {
            BuildInfo buildInfo;
            if (mAppVersion == null) {
                throw new IllegalArgumentException("mAppVersion not initialized!!!");
            }
            List<String> matchResults = getMatchResults(mAppVersion);
            // Each match adds three entries, so any match passes this check. Only the first match
            // is used, with index 0 as the version and index 1 as the build, for example 7.4.0 and
            // 1234. With no match both fields are null.
            if (matchResults.size() >= 2) {
                String buildNumber = matchResults.get(1);
                String versionNumber = matchResults.get(0);
                buildInfo = new BuildInfo(buildNumber, versionNumber);
            } else {
                buildInfo = new BuildInfo(null, null);
            }
            return buildInfo;
        }

        private String getAdvertisingId(Context context) {
            // The lookup runs through SafePackageManager with null as the default result, so this
            // field may be null.
            return (String) SafePackageManager.from(context).call(new AdvertisingIdCall(context)).withDefault(null).get();
        }

        private String isAdsEnabled(Context context) {
            return (String) SafePackageManager.from(context).call(new PackageManagerCall() {
                @Override
                public Object call(Object o) {
                    return getTrackingValue((PackageManager) o);
                }

                public String getTrackingValue(PackageManager packageManager) {
                    AdvertisingInfo info = new AdvertisingInfo(context);
                    return info.isAdvertisingTrackingEnabled() ? "1" : "0";
                }
            }).withDefault("0").get();
        }

        public static List<String> getMatchResults(String versionName) {
            // Compiles REGEXP on each call and collects groups 1, 2 and 3 of every match in order,
            // so the list length is a multiple of three; group 3 is null when the suffix is
            // absent.
            Pattern pattern = Pattern.compile(REGEXP);
            Matcher matcher = pattern.matcher(versionName);
            List<String> result = new ArrayList<String>();
            // A RuntimeException during matching stops the loop, and the entries gathered so far
            // are returned.
            try {
                while (matcher.find()) {
                    result.add(matcher.group(1));
                    result.add(matcher.group(2));
                    result.add(matcher.group(3));
                }
            } catch (RuntimeException e) {
            }
            return result;
        }

        /**
         * Wraps the advertising id lookup as a PackageManagerCall so SafePackageManager can run
         * it; the result is the id from AdvertisingInfo.
         */
        public static class AdvertisingIdCall implements PackageManagerCall {
            private final Context context;

            @Override
            public Object call(Object o) {
                return fetchAdvertisingId((PackageManager) o);
            }

            public AdvertisingIdCall(Context context) {
                this.context = context;
            }

            public String fetchAdvertisingId(PackageManager packageManager) {
                AdvertisingInfo info = new AdvertisingInfo(context);
                return info.getAdvertisingId();
            }
        }

        /**
         * Pairs the parsed build number with the dotted version; both are null when the version
         * text did not match.
         */
        private static class BuildInfo {
            private final String build;
            private final String version;

            private BuildInfo(String build, String version) {
                this.build = build;
                this.version = version;
            }
        }

        private int getScreenWidth(Context context) {
            // Pixel size from the resources' current display metrics at construction time.
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        private int getScreenHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        private String getConnection(Context context) {
            String result;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not connected, reports none; a connected Wi-Fi
            // network reports wifi, and any other connected type, not just cellular, reports
            // mobile.
            if (info == null || !info.isConnected()) {
                // Lower-casing with Locale.ENGLISH keeps the names stable under locales with
                // special casing rules, such as Turkish.
                result = NetworkStateReceiver.NetworkState.NONE.toString().toLowerCase(Locale.ENGLISH);
            } else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = NetworkStateReceiver.NetworkState.WIFI.toString().toLowerCase(Locale.ENGLISH);
                } else {
                    result = NetworkStateReceiver.NetworkState.MOBILE.toString().toLowerCase(Locale.ENGLISH);
                }
            }
            return result;
        }

        public String getAccounts() {
            StringBuilder stringBuilder = new StringBuilder();
            // Every name is preceded by a separator, so removing the first one trims the leading
            // separator: names a and b give a, b, and no accounts give an empty string.
            for (Account account : accounts) {
                stringBuilder.append(", ").append(account.name);
            }
            return stringBuilder.toString().replaceFirst(", ", "");
        }

        @Nullable
        private String retrieveOperatorName(Context context) {
            String operatorName = null;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If the telephony call throws IllegalStateException, the name stays null.
                operatorName = telephonyManager.getSimOperatorName();
            } catch (IllegalStateException ignored) {
            }
            return operatorName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Default aDefault = (Default) o;

            if (!Objects.equals(vendorId, aDefault.vendorId)) return false;
            if (!Objects.equals(deviceId, aDefault.deviceId)) return false;
            if (!Objects.equals(connection, aDefault.connection)) return false;
            if (!Objects.equals(width, aDefault.width)) return false;
            if (!Objects.equals(height, aDefault.height)) return false;
            // Arrays.equals compares the accounts element by element rather than by array
            // identity.
            if (!Arrays.equals(accounts, aDefault.accounts)) return false;
            if (!Objects.equals(mAdvertisingId, aDefault.mAdvertisingId)) return false;
            if (!Objects.equals(mSimOperatorName, aDefault.mSimOperatorName)) return false;
            if (!Objects.equals(mOsVersion, aDefault.mOsVersion)) return false;
            if (!Objects.equals(mLang, aDefault.mLang)) return false;
            if (!Objects.equals(mTimezone, aDefault.mTimezone)) return false;
            if (!Objects.equals(mSessionTotal, aDefault.mSessionTotal)) return false;
            if (!Objects.equals(mSessionCurrent, aDefault.mSessionCurrent)) return false;
            if (!Objects.equals(mVersionNumber, aDefault.mVersionNumber)) return false;
            if (!Objects.equals(mBuildNumber, aDefault.mBuildNumber)) return false;
            if (!Objects.equals(mAdvertisingTracking, aDefault.mAdvertisingTracking)) return false;
            if (!Objects.equals(mAppPackage, aDefault.mAppPackage)) return false;
            if (!Objects.equals(mAndroidId, aDefault.mAndroidId)) return false;
            return Objects.equals(mAppVersion, aDefault.mAppVersion);

        }

        @Override
        public int hashCode() {
            int result = Objects.hash(super.hashCode(), vendorId, deviceId, connection, width, height,
                    mAdvertisingId, mSimOperatorName, mOsVersion, mLang, mTimezone, mSessionTotal, mSessionCurrent,
                    mVersionNumber, mBuildNumber, mAdvertisingTracking, mAppPackage, mAndroidId, mAppVersion);
            // The accounts array is hashed by content outside Objects.hash, which would otherwise
            // use the array's identity hash; this keeps hashCode consistent with equals.
            result = 31 * result + Arrays.hashCode(accounts);
            return result;
        }
    }
}
