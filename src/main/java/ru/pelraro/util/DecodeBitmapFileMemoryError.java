package ru.pelraro.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

/**
 * Memory ran out while a cached bitmap file was decoded; the message tells the file and the
 * app's memory class.
 */
public class DecodeBitmapFileMemoryError extends OutOfMemoryError {

    public DecodeBitmapFileMemoryError(String message) {
        super(message);
    }

    /**
     * Keeps the file and the cause where memory ran out; the message is built later, once a
     * Context is there to ask for the memory class.
     */
    public static class Builder {
        private final File file;
        private final OutOfMemoryError cause;

        public Builder(File file, OutOfMemoryError cause) {
            this.file = file;
            this.cause = cause;
        }

        public DecodeBitmapFileMemoryError build(Context context) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // file.length() is 0 when the file no longer exists.
            DecodeBitmapFileMemoryError error = new DecodeBitmapFileMemoryError("Decoding " + file + " ("
                    + file.length() + " bytes) ran out of memory; memory class "
                    + (manager != null ? manager.getMemoryClass() : -1) + " MB");
            // The original OutOfMemoryError stays attached as the cause, so its stack trace goes
            // along with the report.
            error.initCause(cause);
            return error;
        }
    }

    /**
     * Carries the builder out of code that has no context at hand.
     */
    public static class HolderException extends RuntimeException {
        /**
         * Unchecked, so BitmapCache.get can throw it without declaring it.
         */
        private final Builder builder;

        public HolderException(Builder builder) {
            this.builder = builder;
        }

        public Builder getBuilder() {
            return builder;
        }
    }
}
