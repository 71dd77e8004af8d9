/*
 * Tells whether a URL is claimed by some app other than the generic web handlers. It asks the
 * package manager which browsable activities can view the URL and which can view a plain https
 * link to a fixed default domain. It reports true only when the URL has handlers and that set
 * differs from the default set. Entries are compared by package name and target activity through
 * an Equator, and the default URI is built once when the class loads.
 */
package ru.pelraro.mailapp.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;

import ru.pelraro.utils.DomainResolver;
import ru.pelraro.utils.safeutils.SafePackageManager;

public class ExternalHandlerChecker {
    private static final Uri defaultUri;

    static {
        // The host comes from DomainResolver and falls back to the literal default domain when
        // that result is null or empty.
        Uri.Builder builder = new Uri.Builder().scheme("https");
        String domain = DomainResolver.resolve("pelraro.ru");
        defaultUri = builder.authority(TextUtils.isEmpty(domain) ? "pelraro.ru" : domain).build();
    }

    @NonNull
    private final Context context;

    public ExternalHandlerChecker(@NonNull Context context) {
        this.context = context;
    }

    public boolean hasExternalHandler(@NonNull String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        // The same Intent is reused and only its data changes, so the action and category match in
        // both queries.
        List<ResolveInfo> l1 = queryActivities(i);
        i.setData(defaultUri);
        List<ResolveInfo> l2 = queryActivities(i);
        // Example: a URL that only browsers open yields the same list as the default URI, so the
        // result is false; a URL with no handlers, or a null query result, also gives false.
        return l1 != null && l1.size() != 0 && !isSameHandlerList(l1, l2);
    }

    private boolean isSameHandlerList(@NonNull List<ResolveInfo> one, List<ResolveInfo> another) {
        // A null second list counts as different; isEqualCollection compares how many times each
        // element occurs under the equator, so duplicate entries matter.
        return another != null && CollectionUtils.isEqualCollection(one, another, new ActivityEquator());
    }

    private List<ResolveInfo> queryActivities(Intent intent) {
        // The default given is null, so either list can be null and the callers check for that.
        return (List) SafePackageManager.from(context)
                .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                .withDefault(null)
                .get();
    }

    /**
     * Equates ResolveInfo by special rules (package names and target activity)
     */
    private static class ActivityEquator implements Equator {
        @Override
        public boolean equate(Object o, Object o1) {
            return sameActivity((ResolveInfo) o, (ResolveInfo) o1);
        }

        @Override
        public int hash(Object o) {
            return activityHash((ResolveInfo) o);
        }

        public boolean sameActivity(ResolveInfo one, ResolveInfo another) {
            return TextUtils.equals(one.activityInfo.packageName, another.activityInfo.packageName) &&
                    TextUtils.equals(one.activityInfo.targetActivity, another.activityInfo.targetActivity);
        }

        /**
         * Hashes the same two fields that sameActivity compares, so entries it equates get equal
         * hashes, as isEqualCollection requires; a null field adds 0.
         */
        public int activityHash(ResolveInfo info) {
            int result = 1;
            result = 31 * result + (info.activityInfo.packageName == null ? 0 : info.activityInfo.packageName.hashCode());
            result = 31 * result + (info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity.hashCode() : 0);
            return result;
        }
    }
}
