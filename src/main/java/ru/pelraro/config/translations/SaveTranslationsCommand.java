package ru.pelraro.config.translations;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.FileCommand;
import ru.pelraro.mailbox.cmd.FileWriteCommand;
import ru.pelraro.utils.FileUtils;

public class SaveTranslationsCommand extends FileWriteCommand {

    public SaveTranslationsCommand(TranslationsResult result, String path) {
        super(result, path);
    }


    @Nullable
    protected String keyOf(TranslationsResult result) {
        return result.getKey();
    }


    @Override
    protected Boolean write(CommandContext state) {
        try {
            // The parent directory is created first so the write can succeed on first use; a
            // failure here is left for the write itself to surface.
            FileUtils.mkdirs(new File(((FileCommand.FileCommandParams) getParams()).getPath()).getParentFile());
        } catch (IOException e) {
            //ignore create dirs failure
        }
        return super.write(state);
    }

    @Override
    protected Boolean onExecute(final CommandContext commandContext) {
        return write(commandContext);
    }

    @Nullable
    @Override
    protected String getContent(final Object o) {
        return keyOf((TranslationsResult) o);
    }

}
