/*
 * Replaces the cached server strings with a configuration's strings, running on the CACHE_IO
 * executor so it is queued in order with other commands of that name.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.cache.MailResources;

/**
 * Applies a configuration's server strings to the app's {@link MailResources}, in place of the earlier ones.
 */
public class ApplyConfigurationCommand extends Command<Configuration, Void> {

    private final Context context;

    public ApplyConfigurationCommand(Context context, Configuration configuration) {
        super(configuration);
        // onExecute casts this context to MailApplication, so the application context is kept
        // rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void onExecute(CommandContext commandContext) {
        MailResources resources = ((MailApplication) context).getResources();
        resources.invalidateStrings();
        resources.putStrings(getParams().getStrings());
        return null;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("CACHE_IO");
    }
}
