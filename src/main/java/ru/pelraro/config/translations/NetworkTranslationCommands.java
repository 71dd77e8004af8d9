/*
 * Loads translations from the server. The load command runs RBTranslationsCommand synchronously on
 * the command group executor and returns its data as a TranslationsResult, or null on a non-OK
 * status or a failure. This class offers no save.
 */
package ru.pelraro.config.translations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RBTranslationsCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;

public class NetworkTranslationCommands implements TranslationCommands {

    private Context context;

    public NetworkTranslationCommands(Context context) {
        this.context = context;
    }

    @Override
    public Command<?, TranslationsResult> createLoadCommand() {
        return new FetchTranslationsCommand(context);
    }

    @Override
    public Command<?, Boolean> createSaveCommand(TranslationsResult translations) {
        // Every call fails with IllegalStateException; TranslationsRefresher only asks this
        // implementation for load commands.
        throw new IllegalStateException("not implemented");
    }

    private static class FetchTranslationsCommand extends Command {
        private Context context;


        public FetchTranslationsCommand(Context context) {
            // The command takes no params; the Context held below is its only input.
            super(null);
            this.context = context;
        }

        @Nullable
        protected TranslationsResult fetch(CommandContext commandContext) {
            try {
                // Blocks this command's thread with no timeout until the inner command completes.
                CommandStatus status = (CommandStatus) new RBTranslationsCommand(context).execute(commandContext).get();
                if (CommandStatusUtils.statusOK(status)) {
                    return (TranslationsResult) status.getData();
                }
            } catch (InterruptedException | ExecutionException e) {

            }
            // Reached on a non-OK status, or when the inner command is interrupted or fails.
            return null;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(final CommandContext commandContext) {
            return commandContext.getCommandGroupExecutor();
        }

        @Override
        @Nullable
        protected Object onExecute(final CommandContext commandContext) {
            return fetch(commandContext);
        }
    }

}
