/*
 * Builds one ViewPager page per attachment holder, showing the attachment's name and formatted
 * size. When the attachment is an image whose file has been supplied, the page also shows a bitmap
 * decoded to about screen size. Downloaded files arrive through setFile into a map keyed by
 * attachment. Each arrival rebuilds every page, because getItemPosition reports all pages as gone,
 * so instantiateItem runs again and now finds the file. Each page view is also the key object the
 * pager tracks it by.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.AttachInformation;

/**
 * The gallery's pages: an attachment each, with its name, size and, once its file is downloaded, the picture
 * of an image.
 */
public class AttachPagerAdapter extends PagerAdapter {

    /**
     * An attachment the gallery shows, with where its thumbnail was in the list (null when off-screen).
     */
    public static class AttachHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        private final AttachInformation mAttach;
        private final AttachmentGalleryActivity.PreviewInfo mPreviewInfo;
        private final boolean mVisible;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean visible) {
            mAttach = attach;
            mPreviewInfo = previewInfo;
            mVisible = visible;
        }

        public AttachInformation getAttach() {
            return mAttach;
        }

        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return mPreviewInfo;
        }
    }

    private final List<AttachHolder> mHolders;
    /**
     * Files known so far, keyed by attachment, so lookups depend on AttachInformation's equals and
     * hashCode. A page whose attachment has no entry shows no picture.
     */
    private final Map<AttachInformation, File> mFiles = new HashMap<>();

    public AttachPagerAdapter(List<AttachHolder> holders) {
        mHolders = holders;
    }

    /**
     * The attachment's file is downloaded: its page shows it.
     */
    public void setFile(AttachInformation attach, File file) {
        mFiles.put(attach, file);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHolders.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AttachInformation attach = mHolders.get(position).getAttach();
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.attachment_gallery_page, container, false);
        ((TextView) page.findViewById(R.id.attachment_name)).setText(attach.getFullName());
        ((TextView) page.findViewById(R.id.attachment_size)).setText(
                Formatter.formatShortFileSize(container.getContext(), attach.getFileSizeInBytes()));
        File file = mFiles.get(attach);
        // A null content type or any non-image type leaves the preview empty, even when a file is
        // present.
        if (file != null && attach.getContentType() != null && attach.getContentType().startsWith("image/")) {
            DisplayMetrics metrics = container.getResources().getDisplayMetrics();
            ((ImageView) page.findViewById(R.id.attachment_preview)).setImageBitmap(
                    decodeSampled(file.getPath(), metrics.widthPixels, metrics.heightPixels));
        }
        container.addView(page);
        return page;
    }

    /**
     * Decodes at a power-of-two sample size so the bitmap is not much larger than the requested
     * size.
     */
    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would still leave either side at or above the
        // request. For example, 4000x3000 against 1080x1920: 2000 ≥ 1080 gives 2; then 1000 and
        // 750 are both below, so the image decodes at 2000x1500.
        while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after setFile the pager destroys and re-instantiates
        // them all. Without this, pages already built would keep showing no picture.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
