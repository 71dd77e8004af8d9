/*
 * Gallery screen whose thumbnail cache is backed by the image loader's bitmap cache, wrapped in
 * ThumbnailCacheAdapter. Its media list comes from MediaBrowserFragment. Custom transition
 * animations are applied on creation and on pause. The activity closes itself when write external
 * storage permission is not granted. Before calling super, onCreate, onStart and onResume each
 * record this class's name with the Firebase Performance AppStartTrace.
 */
package ru.pelraro.mediabrowser;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.filemanager.GalleryActivity;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.ThumbnailCache;
import ru.pelraro.mailbox.content.Permission;

public class MediaBrowserActivity extends GalleryActivity {
    @Override
    protected ThumbnailCache createThumbnailCache() {
        return new ThumbnailCacheAdapter(ProfileCommandFactory.from(this).getImageLoader().getBitmapCache());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(MediaBrowserActivity.class.getName());
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // The check runs after super.onCreate, so the base gallery setup has already happened when
        // finish() is called.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Overriding the transition in onPause gives the leaving animation the out resources
        // instead of the default.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    protected GalleryMediaFragment createMediaFragment() {
        return new MediaBrowserFragment();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(MediaBrowserActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(MediaBrowserActivity.class.getName());
        super.onStart();
    }
}
