/*
 * Lists the image files under the public camera and pictures directories and shows them newest
 * first in a three-column grid of square thumbnails. A tap toggles the file in the Selection,
 * first clearing other picks when the activity is single-select. The grid is then redrawn and the
 * picks are passed to the activity as a BaseBrowser. Thumbnails are decoded downsampled to the
 * cell size and kept in the GalleryActivity's ThumbnailCache, so the fragment has to run inside a
 * GalleryActivity.
 */
package ru.pelraro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of the images in the camera and pictures folders of storage, newest first; a tap picks or unpicks
 * one, and without multi-select a new pick replaces the old.
 */
public class GalleryMediaFragment extends Fragment {

    private static final int SPAN_COUNT = 3;

    private final Selection selection = new Selection();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gallery_media_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // The storage scan runs each time the view is made, so files added in the meantime show up
        // when the view is recreated.
        recyclerView.setAdapter(new ThumbnailAdapter(findImages()));
        return root;
    }

    public Selection getSelection() {
        return selection;
    }

    private static List<File> findImages() {
        List<File> images = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File one, File another) {
                // The arguments are swapped so that a later modification time sorts first.
                return Long.compare(another.lastModified(), one.lastModified());
            }
        });
        return images;
    }

    private static void collectImages(File directory, List<File> images) {
        File[] files = directory.listFiles();
        // listFiles gives null for a directory that is missing or can't be read, and that ends the
        // loop at once.
        for (int i = 0; files != null && i < files.length; i++) {
            // The type is guessed from the file name only, so an image with an unknown extension
            // is skipped. Subdirectories are scanned recursively.
            String type = URLConnection.guessContentTypeFromName(files[i].getName());
            if (files[i].isDirectory()) {
                collectImages(files[i], images);
            } else if (type != null && type.startsWith("image/")) {
                images.add(files[i]);
            }
        }
    }

    /**
     * The picked files; listeners hear of a change when it is notified.
     */
    public class Selection {
        /**
         * Insertion-ordered, so picks reach the activity in the order they were made.
         * SelectedFileInfo equality by path keeps one entry per file.
         */
        private final Set<SelectedFileInfo> selected = new LinkedHashSet<>();

        public boolean isSelected(SelectedFileInfo info) {
            return selected.contains(info);
        }

        public void setSelected(SelectedFileInfo info, boolean select) {
            if (select) {
                selected.add(info);
            } else {
                selected.remove(info);
            }
        }

        /**
         * A copy is handed over, so the list the activity gets does not follow later picks.
         */
        public void notifySelectionChanged() {
            ((BaseBrowser) getActivity()).onSelectionChanged(new ArrayList<>(selected));
        }
    }

    /**
     * One square thumbnail per image, decoded to its size through the activity's thumbnail cache.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<File> images;

        public ThumbnailAdapter(List<File> images) {
            this.images = images;
        }

        public File getThumbnail(int position) {
            return images.get(position);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // The height equals one column's width, which makes the cells square.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getThumbnailSize()));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A picked thumbnail shows the placeholder as a frame around its image.
            view.setBackgroundResource(R.drawable.gallery_thumbnail_background);
            int frame = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_frame);
            view.setPadding(frame, frame, frame, frame);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final SelectedFileInfo info = SelectedFileInfo.fromThumbnail(getThumbnail(position));
            ((ImageView) holder.itemView).setImageDrawable(loadThumbnail(getThumbnail(position)));
            holder.itemView.setActivated(selection.isSelected(info));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without multi-select: with A picked, tapping B clears A and picks B. Tapping
                    // B again unpicks it and leaves nothing picked.
                    boolean select = !selection.isSelected(info);
                    if (select && !((BaseBrowser) getActivity()).isMultiSelectEnabled()) {
                        selection.selected.clear();
                    }
                    selection.setSelected(info, select);
                    // Every item is rebound, so a cleared pick loses its activated state too.
                    notifyDataSetChanged();
                    selection.notifySelectionChanged();
                }
            });
        }

        private int getThumbnailSize() {
            // For example, a 1080-pixel-wide screen gives 360-pixel thumbnails.
            return getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        }

        private BitmapDrawable loadThumbnail(File image) {
            ThumbnailCache cache = ((GalleryActivity) getActivity()).getThumbnailCache();
            // Drawables are cached by path, so a rebound cell reuses the earlier decode.
            BitmapDrawable drawable = cache.getDrawable(image.getPath());
            if (drawable == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This first pass reads only the image's size into outWidth and outHeight, without
                // allocating pixels.
                BitmapFactory.decodeFile(image.getPath(), options);
                // The size is floored at 1 so the halving loop below always ends. At 0 its
                // condition could never fail.
                int size = Math.max(1, getThumbnailSize());
                options.inSampleSize = 1;
                // The sample size doubles while the halved image still covers the cell on both
                // sides. For example, a 4000x3000 photo with a 360-pixel cell goes 1, 2, 4, 8 and
                // stops at 8, because 4000/16 = 250 is under 360; it decodes to 500x375.
                while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inMutable = true;
                // A mutable decode lets an existing bitmap offered by the cache be reused as the
                // decoding target.
                options.inBitmap = cache.getReusableBitmap(options);
                Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
                // A file that can't be decoded gives null, which is returned uncached and leaves
                // the cell without an image.
                if (bitmap != null) {
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    cache.putDrawable(image.getPath(), drawable);
                }
            }
            return drawable;
        }
    }
}
