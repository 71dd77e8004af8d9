/*
 * Factory for commands that load or save translations through one storage source.
 */
package ru.pelraro.config.translations;

import ru.pelraro.mailbox.cmd.Command;

public interface TranslationCommands {
    Command<?, TranslationsResult> createLoadCommand();

    Command<?, Boolean> createSaveCommand(TranslationsResult translations);
}
