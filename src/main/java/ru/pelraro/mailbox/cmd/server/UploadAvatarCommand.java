package ru.pelraro.mailbox.cmd.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

/**
 * Brings the image just uploaded as the avatar up from its file into a bitmap (OK with the bitmap), for the
 * app to show before the profile's avatar is loaded again; an image that can't be decoded is an ERROR.
 */
public class UploadAvatarCommand extends Command<String, CommandStatus<?>> {

    public UploadAvatarCommand(String filePath) {
        super(filePath);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // decodeFile returns null for a missing or undecodable file instead of throwing, and that
        // null becomes ERROR.
        Bitmap bitmap = BitmapFactory.decodeFile(getParams());
        return bitmap == null ? new CommandStatus.ERROR<Bitmap>() : new CommandStatus.OK<>(bitmap);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Decoding reads the file, so it runs on the FILE_IO executor.
        return context.getSingleCommandExecutor("FILE_IO");
    }
}
