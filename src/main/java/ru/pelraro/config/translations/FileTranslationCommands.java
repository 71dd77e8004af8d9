/*
 * Keeps translations in a file named trnsls under the attachment storage files directory. It loads
 * that file with ParseTranslationsCommand and writes it with SaveTranslationsCommand.
 */
package ru.pelraro.config.translations;

import android.content.Context;

import java.io.File;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.cmd.Command;

public class FileTranslationCommands implements TranslationCommands {

    private String translationsPath;

    public FileTranslationCommands(Context context) {
        // The path is fixed once at construction, so the load and save commands from one instance
        // target the same file.
        translationsPath = AttachStorage.getInstance(context).getFilesDir().getAbsolutePath() + File.separator + "trnsls";
    }

    @Override
    public Command<?, TranslationsResult> createLoadCommand() {
        return new ParseTranslationsCommand(translationsPath);
    }


    @Override
    public Command<?, Boolean> createSaveCommand(TranslationsResult translations) {
        return new SaveTranslationsCommand(translations, translationsPath);
    }
}
