/*
 * Prepares an avatar image on the FILE_IO executor. It resizes the source against params.maxSize,
 * then decodes either the compressed copy or the untouched source into a drawable and reads its
 * rotation. Success yields an OK status wrapping a ResizedImage. A resize failure yields an ERROR
 * carrying a ChangeAvatarError chosen from the resize status, and a missing file during decoding
 * yields an ERROR carrying the exception. The status and compressed path live in fields because
 * buildErrorStatus and decodeImage read them after doExecute sets them.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.mailbox.cmd.resize.FileInputStreamWrapper;
import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.mailbox.cmd.resize.InputStreamWrapper;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.ChangeAvatarError;

public class ResizeAvatarCommand extends Command {
    
    /**
     * Set only when the resizer reports COMPRESSED, and otherwise left null, so ResizedImage's
     * path is null when the source is used as is.
     */
    private String compressedPath;
    private ChangeAvatarError error;
    /**
     * Written by doExecute before buildErrorStatus reads it, so buildErrorStatus depends on
     * doExecute having run first.
     */
    private ImageResizeUtils.Status status;
    
    private final Context context;

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return doExecute(commandContext);
    }

    public ResizeAvatarCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("FILE_IO");
    }

    protected CommandStatus<?> doExecute(CommandContext commandContext) {
        Params params = (Params) getParams();
        ImageResizeUtils.Resizer resizeContext = new ImageResizeUtils.Resizer(params.source);
        status = resizeContext.resize(context, params.maxSize);
        CommandStatus<?> commandStatus;
        // COMPRESSED decodes the resized file, NO_NEED_COMPRESS decodes the original source, and
        // every other status becomes an error.
        if (status.equals(ImageResizeUtils.Status.COMPRESSED)) {
            compressedPath = resizeContext.getResultPath();
            // COMPRESSED without a result path counts as a failure; buildErrorStatus then maps the
            // COMPRESSED status to AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED.
            if (compressedPath != null) {
                commandStatus = decodeImage(new FileInputStreamWrapper(compressedPath));
            } else {
                commandStatus = buildErrorStatus();
            }
        } else if (status.equals(ImageResizeUtils.Status.NO_NEED_COMPRESS)) {
            commandStatus = decodeImage(params.source);
        } else {
            commandStatus = buildErrorStatus();
        }
        return commandStatus;
    }

    /**
     * Maps IMAGE_SIZE_TOO_SMALL to PHOTO_TOO_SMALL, CANT_OPEN_SOURCE_FILE to UNKNOWN_FORMAT and
     * any other status to AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED, and also stores the choice in error.
     */
    protected CommandStatus<?> buildErrorStatus() {
        if (status.equals(ImageResizeUtils.Status.IMAGE_SIZE_TOO_SMALL)) {
            error = ChangeAvatarError.PHOTO_TOO_SMALL;
        } else if (status.equals(ImageResizeUtils.Status.CANT_OPEN_SOURCE_FILE)) {
            error = ChangeAvatarError.UNKNOWN_FORMAT;
        } else {
            error = ChangeAvatarError.AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED;
        }
        return error != null ? new CommandStatus.ERROR<>(error) : new CommandStatus.ERROR<>();
    }

    /**
     * Opens the wrapper's stream, decodes a bitmap from it and reads the rotation from the
     * wrapper's file path. The finally block closes the stream whenever it was opened, and a
     * failure to close is only printed.
     */
    private CommandStatus<?> decodeImage(InputStreamWrapper wrapper) {
        InputStream stream = null;
        try {
            stream = wrapper.openInputStream(context);
            Drawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(stream));
            int rotation = ImageResizeUtils.getRotation(wrapper.getFilePath());
            return new CommandStatus.OK<>(new ResizedImage(drawable, compressedPath, rotation, wrapper));
        } catch (FileNotFoundException e) {
            return new CommandStatus.ERROR<>(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Input for the command: the image source and the size limit passed unchanged to the resizer.
     */
    public static class Params {
        private final InputStreamWrapper source;
        private final int maxSize;


        public Params(InputStreamWrapper source, int maxSize) {
            this.source = source;
            this.maxSize = maxSize;
        }
    }

    /**
     * Carries the decoded drawable, the compressed path (null when no compression happened), the
     * rotation and the wrapper the image was decoded from.
     */
    public static class ResizedImage {
        private final Drawable drawable;
        private final String path;
        private final int rotation;
        private final InputStreamWrapper wrapper;

        public ResizedImage(Drawable drawable, String path, int rotation, InputStreamWrapper wrapper) {
            this.drawable = drawable;
            this.path = path;
            this.rotation = rotation;
            this.wrapper = wrapper;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getPath() {
            return path;
        }

        public int getRotation() {
            return rotation;
        }
    }

}
