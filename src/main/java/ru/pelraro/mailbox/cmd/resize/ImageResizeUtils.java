/*
 * Shrinks a large image to fit a bound in pixels and writes it as a JPEG under the cache folder's
 * "resized" directory. Resizer.resize first decodes only the bounds. That step rejects unreadable
 * or too-small images and those already within the bound. It then picks a power-of-two sample
 * size, decodes subsampled, and hands the bitmap to saveBitmap with the rotation from getRotation.
 * The saved path is kept on the Resizer and read through getResultPath after a COMPRESSED status.
 */
package ru.pelraro.mailbox.cmd.resize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.utils.FileUtils;
import ru.pelraro.util.log.Log;

/**
 * Shrinks images to a bound and saves them as JPEG files in the cache folder.
 */
public class ImageResizeUtils {

    private static final Log LOG = Log.getLog(ImageResizeUtils.class);
    /**
     * An image with a side shorter than this is too small to use.
     */
    private static final int MIN_SIDE = 100;

    public enum Status {
        COMPRESSED, NO_NEED_COMPRESS, IMAGE_SIZE_TOO_SMALL, CANT_OPEN_SOURCE_FILE, CANT_COMPRESS
    }

    /**
     * Rotates the bitmap by {@code rotation} degrees, scales it down by {@code sampleSize} and to fit
     * {@code maxSize}, and saves it; returns the file's path.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, int maxSize, int rotation, int sampleSize) throws IOException {
        // The bound factor is never above 1, so small bitmaps are not enlarged, and it is then
        // divided by sampleSize. E.g. a 2000×1500 bitmap with maxSize 1000 and sampleSize 1 gives
        // min(1, 1000/2000) = 0.5, which makes it 1000×750.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight())) / sampleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scaling is applied before rotation; a 90 or 270 degree turn swaps the output's width and
        // height, and the filter flag smooths the scaled pixels.
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File directory = new File(context.getCacheDir(), "resized");
        FileUtils.mkdirs(directory);
        // createTempFile picks a unique name, so every call writes a new file and earlier results
        // are not overwritten; nothing here deletes them.
        File file = File.createTempFile("image", ".jpg", directory);
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 JPEG; a false return from compress becomes an IOException, and the
            // finally block still closes the stream.
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Unable to compress into " + file);
            }
        } finally {
            out.close();
        }
        // createBitmap can hand back the input bitmap itself, so only a distinct result is
        // recycled; the input stays with the caller.
        if (result != bitmap) {
            result.recycle();
        }
        return file.getPath();
    }

    /**
     * The EXIF rotation of the image file in degrees; 0 when there is no file or no rotation.
     */
    public static int getRotation(@Nullable String filePath) {
        if (filePath == null) {
            return 0;
        }
        try {
            // Any orientation other than the three plain rotations, mirrored ones included, gives
            // 0, as does a failure to read the file.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Brings one source image within a bound: a larger image is decoded subsampled, turned upright
     * and saved to a new file ({@link #getResultPath()}).
     */
    public static class Resizer {
        private final InputStreamWrapper source;
        private String resultPath;

        public Resizer(InputStreamWrapper source) {
            this.source = source;
        }

        /**
         * Returns a Status and sets the result path only on COMPRESSED; the source is opened
         * twice, once for bounds and once for pixels.
         */
        public Status resize(Context context, int maxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try {
                decode(context, options);
            } catch (FileNotFoundException e) {
                return Status.CANT_OPEN_SOURCE_FILE;
            }
            // A stream that opens but holds no decodable image leaves the sizes non-positive and
            // is reported like a missing file.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return Status.CANT_OPEN_SOURCE_FILE;
            }
            // The small-side check runs before the bound check, so e.g. a 50×400 image gives
            // IMAGE_SIZE_TOO_SMALL even with maxSize 1000.
            if (Math.min(options.outWidth, options.outHeight) < MIN_SIDE) {
                return Status.IMAGE_SIZE_TOO_SMALL;
            }
            if (Math.max(options.outWidth, options.outHeight) <= maxSize) {
                return Status.NO_NEED_COMPRESS;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still leaves the longer side at or
            // above maxSize, so the decoded bitmap never drops below the bound. E.g. 4000 px with
            // maxSize 1000: 4000/2 = 2000 ≥ 1000 gives 2, 4000/4 = 1000 ≥ 1000 gives 4, and 4000/8
            // = 500 stops. The image then decodes at 1000 px and saveBitmap scales it by 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            try {
                Bitmap bitmap = decode(context, options);
                if (bitmap == null) {
                    return Status.CANT_OPEN_SOURCE_FILE;
                }
                // Decoding already applied the sample size, so 1 is passed and only the bound
                // scale is left for saveBitmap.
                resultPath = saveBitmap(bitmap, context, maxSize, getRotation(source.getFilePath()), 1);
                bitmap.recycle();
                return Status.COMPRESSED;
            } catch (IOException | OutOfMemoryError e) {
                LOG.e("Unable to resize image", e);
                return Status.CANT_COMPRESS;
            }
        }

        /**
         * Opens a fresh stream for each decode and closes it whatever happens, ignoring a failed
         * close. In bounds-only mode the returned bitmap is null.
         */
        private Bitmap decode(Context context, BitmapFactory.Options options) throws FileNotFoundException {
            InputStream stream = source.openInputStream(context);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Nullable
        public String getResultPath() {
            return resultPath;
        }
    }
}
