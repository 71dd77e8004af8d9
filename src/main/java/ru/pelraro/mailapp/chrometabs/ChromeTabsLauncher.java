package ru.pelraro.mailapp.chrometabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address from a mail in the browser.
 */
public class ChromeTabsLauncher {

    private final String mUrl;

    private ChromeTabsLauncher(String url) {
        mUrl = url;
    }

    public static ChromeTabsLauncher forUrl(String url) {
        return new ChromeTabsLauncher(url);
    }

    /**
     * @return whether an app took the address
     */
    public boolean open(Activity activity) {
        // A null activity or URL returns false without trying to launch.
        if (activity == null || mUrl == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)).addCategory(Intent.CATEGORY_BROWSABLE));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
