/*
 * Draws a source bitmap through a transform matrix onto a square bitmap and saves it with
 * ImageResizeUtils, on the FILE_IO executor. The saved path is returned in an OK status, and an
 * IOException gives an ERROR with no cause attached.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

public class ResizeImageCommand extends Command<ResizeImageCommand.ResizeParams, Object> {

    /**
     * Used only to give ImageResizeUtils the context it needs to save the bitmap.
     */
    private Context context;

    public ResizeImageCommand(Context context, ResizeParams params) {
        super(params);
        this.context = context;
    }

    @Override
    protected Object onExecute(CommandContext executor) {
        return resizeImage(executor);
    }

    protected CommandStatus<?> resizeImage(CommandContext executor) {
        // The output is size by size pixels in ARGB_8888. For example, size 200 takes 200 * 200 *
        // 4 = 160000 bytes, and pixels the transformed source does not cover stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(getParams().size, getParams().size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The matrix maps source pixels into the square, so the caller decides scaling and
        // cropping.
        canvas.drawBitmap(getParams().source, getParams().transform, new Paint());

        CommandStatus<?> status;
        try {
            // Saving happens before recycle, because the pixels must still be valid while they are
            // written.
            String path = ImageResizeUtils.saveBitmap(bitmap, context, getParams().size, 0, 1);
            bitmap.recycle();
            status = new CommandStatus.OK<>(new ResizedImageResult(path));
        } catch (IOException e) {
            e.printStackTrace();
            status = new CommandStatus.ERROR<>();
        }
        return status;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext executor) {
        return executor.getSingleCommandExecutor("FILE_IO");
    }

    /**
     * Source bitmap, matrix and target edge length, which the enclosing command reads directly as
     * fields.
     */
    public static class ResizeParams {
        private final Bitmap source;
        private final Matrix transform;
        private final int size;


        public ResizeParams(Bitmap source, Matrix transform, int size) {
            this.source = source;
            this.transform = transform;
            this.size = size;
        }
    }

    public static class ResizedImageResult {
        private final String path;


        public ResizedImageResult(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
