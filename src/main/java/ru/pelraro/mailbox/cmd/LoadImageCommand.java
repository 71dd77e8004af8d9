/*
 * Downloads an image over HTTP into memory and reads only its bounds. It then decodes the image
 * with a power-of-two sample size chosen from the requested width and height, and wraps the bitmap
 * in a drawable. Any IOException is logged and turned into a result with no drawable, and a decode
 * that gives no bitmap ends the same way.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.util.log.Log;

/**
 * Downloads an image and decodes it no larger than the size asked for; the result holds no drawable when the
 * download or the decoding fails.
 */
public class LoadImageCommand extends Command<LoadImageCommand.Options, LoadImageCommand.Result> {

    private static final Log LOG = Log.getLog(LoadImageCommand.class);

    private final Context context;

    public LoadImageCommand(Context context, Options options) {
        super(options);
        // Only the application context is kept, so a running command holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Result onExecute(CommandContext commandContext) {
        try {
            byte[] bytes = download(getParams().url);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // The sample size doubles while the next halving would still keep both sides at or
            // above the request. For a 4000x3000 image asked at 1000x700, sizes 2 and 4 pass and 8
            // fails on 500 < 1000, so the image decodes at 1000x750. A size of 0 on one side
            // leaves the other side to decide, and with both at 0 the image is decoded whole.
            decode.inSampleSize = 1;
            while ((getParams().width > 0 || getParams().height > 0)
                    && bounds.outWidth / (decode.inSampleSize * 2) >= getParams().width
                    && bounds.outHeight / (decode.inSampleSize * 2) >= getParams().height) {
                decode.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
            return new Result(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        } catch (IOException e) {
            LOG.w("Unable to load image " + getParams().url, e);
            return new Result(null);
        }
    }

    private static byte[] download(String url) throws IOException {
        // The whole body is read into a byte array because the bytes are decoded twice.
        // Try-with-resources closes the stream before the finally block disconnects.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getCommandGroupExecutor();
    }

    public static class Options {
        private final String url;
        private final int width;
        private final int height;

        private Options(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /**
         * Width and height stay 0 unless setSize is called, which decodes the image at full size.
         */
        public static class Builder {
            private final String url;
            private int width;
            private int height;

            public Builder(String url) {
                this.url = url;
            }

            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public Options build(Context context) {
                return new Options(url, width, height);
            }
        }
    }

    public static class Result {
        @Nullable
        private final BitmapDrawable drawable;

        Result(@Nullable BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        @Nullable
        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
