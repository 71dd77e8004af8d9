package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows what the app knows about a loaded banner ad; offered on banners only when debugging is on
 * ({@code adb shell setprop debug.pelraro.banners 1}).
 */
public class BannerDebugActivity extends Activity {

    public static boolean isEnabled() {
        return "1".equals(System.getProperty("debug.pelraro.banners"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Bundle info = getIntent().getBundleExtra("extra_info");
        // Without the info extra the screen shows empty text instead of failing.
        view.setText(info != null ? info.toString() : "");
        setContentView(view);
    }
}
