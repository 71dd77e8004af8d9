/*
 * Opens one attachment, passed in the intent, as the single page of a pager. On a fresh start it
 * animates the pager out of the tapped thumbnail's rectangle. It also starts saving the attachment
 * into the attachments directory picked by the "from" extra. The save result comes back through a
 * data-manager callback that is re-posted to the UI thread. Success hands the saved file to the
 * adapter, and failure shows a toast naming the file.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.MessageBuilder;

/**
 * Shows a read message's attachment full screen: downloads it into the account's attachments folder and shows
 * the picture of an image.
 */
public class AttachmentGalleryActivity extends BaseMailActivity {

    /**
     * Where the tapped thumbnail was in the window and which part of it was visible.
     */
    public static class PreviewInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * startX and startY are the thumbnail's origin in the window, and left, top, right and
         * bottom bound its visible part relative to that origin; growFromThumbnail starts the
         * pager at origin plus left/top, sized to the visible width and height.
         */
        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    private AttachPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_gallery);
        // The intent must carry the holder under "visible_attachments"; its attachment is the only
        // page the adapter gets.
        final AttachPagerAdapter.AttachHolder holder =
                (AttachPagerAdapter.AttachHolder) getIntent().getSerializableExtra("visible_attachments");
        mAdapter = new AttachPagerAdapter(Collections.singletonList(holder));
        ViewPager pager = (ViewPager) findViewById(R.id.attachments_pager);
        pager.setAdapter(mAdapter);
        // The grow animation runs only on a fresh start, so a recreated screen appears at full
        // size; download below runs on every creation, recreation included.
        if (savedInstanceState == null && holder.getPreviewInfo() != null) {
            growFromThumbnail(pager, holder.getPreviewInfo());
        }
        download(holder.getAttach());
    }

    /**
     * Once laid out, the pages grow out of where the tapped thumbnail was.
     */
    private void growFromThumbnail(final View pages, final PreviewInfo preview) {
        // Posted so it runs after layout, when the pager's size is known; the scale divides by
        // width and height, hence the check that both are above zero.
        pages.post(new Runnable() {
            @Override
            public void run() {
                if (pages.getWidth() > 0 && pages.getHeight() > 0) {
                    // A pivot at the top-left corner makes scaling grow from that corner, so the
                    // translation alone places it on the thumbnail's corner. Example: startX 100,
                    // left 10 and a visible width of 200 on a 1000-wide pager start it at x 110
                    // with scale 0.2, then animate it to 0 and 1.
                    pages.setPivotX(0);
                    pages.setPivotY(0);
                    pages.setTranslationX(preview.startX + preview.left);
                    pages.setTranslationY(preview.startY + preview.top);
                    pages.setScaleX((float) (preview.right - preview.left) / pages.getWidth());
                    pages.setScaleY((float) (preview.bottom - preview.top) / pages.getHeight());
                    pages.animate().translationX(0).translationY(0).scaleX(1).scaleY(1);
                }
            }
        });
    }

    private void download(final AttachInformation attach) {
        String folder = AttachStorage.getInstance(this).getAttachesDirectory(getIntent().getStringExtra("from")).getAbsolutePath();
        CommonDataManager.from(this).saveAttaches(Collections.singletonList(attach), folder,
                new DataManager.Callback<DataManager.SaveAttachesListener>() {
                    @Override
                    public void handle(final DataManager.Call<DataManager.SaveAttachesListener> call) {
                        // The callback's call is moved to the UI thread before the listener runs,
                        // because both outcomes touch views: the adapter's page and a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call.call(new DataManager.SaveAttachesListener() {
                                    @Override
                                    public void onSuccess(Map<String, File> files) {
                                        // The result map is keyed by the attachment's full name;
                                        // if that key is absent, the adapter gets a null file.
                                        mAdapter.setFile(attach, files.get(attach.getFullName()));
                                    }

                                    @Override
                                    public void onError() {
                                        MessageBuilder.from(AttachmentGalleryActivity.this).asToast()
                                                .setText(getString(R.string.error_file_loading, attach.getFullName())).show();
                                    }
                                });
                            }
                        });
                    }
                });
    }
}
