/*
 * Hosts the media fragment and turns its picks into the activity result. onCreate first makes the
 * thumbnail cache that the fragment's thumbnails load through, then adds the fragment. Each
 * selection change replaces the result with file Uris built from the picked paths.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen that shows the images in storage in its media fragment and returns the picked ones
 * ({@link Intent#EXTRA_STREAM}); several may be picked when started with {@link Intent#EXTRA_ALLOW_MULTIPLE}.
 */
public abstract class GalleryActivity extends AppCompatActivity implements BaseBrowser {

    private ThumbnailCache thumbnailCache;

    protected abstract ThumbnailCache createThumbnailCache();

    protected abstract GalleryMediaFragment createMediaFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailCache = createThumbnailCache();
        setContentView(R.layout.fragment_container);
        // After a recreation the fragment manager restores the earlier fragment, so adding one
        // again would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createMediaFragment()).commit();
        }
    }

    public ThumbnailCache getThumbnailCache() {
        return thumbnailCache;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // Without the extra, the screen stays single-select.
        return getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
    }

    @Override
    public void onSelectionChanged(List<SelectedFileInfo> selected) {
        ArrayList<Uri> files = new ArrayList<>();
        for (SelectedFileInfo info : selected) {
            files.add(Uri.fromFile(new File(info.getPath())));
        }
        // An empty pick yields RESULT_CANCELED, still carrying an empty stream list.
        setResult(files.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
    }
}
