/*
 * Claims URLs that TrustedUrlHelper assigns a type to, opens them in AuthorizedWebViewActivity and
 * records an analytics event carrying that type. It acts only when the running app's package name
 * equals a fixed value. Otherwise, or for a URL with no type, it returns null so that the next
 * handler can be tried.
 */
package ru.pelraro.mailapp.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailapp.AuthorizedWebViewActivity;
import ru.pelraro.mailapp.deeplink.ViewPresenter;
import ru.pelraro.mailapp.deeplink.presenter.IntentPresenter;
import ru.pelraro.util.TrustedUrlHelper;

public class TrustedUrlHandler extends BaseUrlHandler {

    public TrustedUrlHandler(@NonNull Context context) {
        super(context);
    }

    @Override
    public @Nullable
    ViewPresenter handle(@NonNull String url) {
        if (isEnabled()) {
            // A new helper is created on every call, using the handler's context.
            TrustedUrlHelper trustedHelper = new TrustedUrlHelper(getContext());
            String type = trustedHelper.getUrlType(url);
            if (type != null) {
                trackUrlClick(type);
                Intent intent = new Intent(getContext(), AuthorizedWebViewActivity.class);
                // The activity receives the URL under the extra key extra_url.
                intent.putExtra("extra_url", url);
                return new IntentPresenter(intent);
            }
        }
        return null;
    }

    private boolean isEnabled() {
        // Trusted links open in the app only in the mail app's own package.
        return "com.my.mail".equals(getContext().getPackageName());
    }

    @Analytics
    private void trackUrlClick(String type) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(type));
        // The event is skipped when the context is a DetachedContext, but the intent is still
        // returned.
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("TrustedURLClick_Action", params);
        }
    }
}
