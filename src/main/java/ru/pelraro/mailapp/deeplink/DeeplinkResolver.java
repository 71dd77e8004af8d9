/*
 * Resolves a URL string to a ViewPresenter by running a command that offers the URL to a fixed
 * list of handlers in order and keeps the first non-null presenter. The handler list is built once
 * in the constructor and is shared by every command this resolver creates. resolve hands back an
 * ObservableFuture, so callers attach a listener instead of waiting for the result; when no
 * handler matches, onExecute returns null.
 */
package ru.pelraro.mailapp.deeplink;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailapp.deeplink.handlers.AppLinkHandler;
import ru.pelraro.mailapp.deeplink.handlers.CustomSchemeHandler;
import ru.pelraro.mailapp.deeplink.handlers.IntentHandler;
import ru.pelraro.mailapp.deeplink.handlers.TrustedUrlHandler;
import ru.pelraro.mailapp.deeplink.handlers.UrlHandler;
import ru.pelraro.mailapp.deeplink.handlers.WebLinkHandler;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class DeeplinkResolver implements UrlResolver {
    @NonNull
    private final CommandContext commandExecutor;

    @NonNull
    private final List<UrlHandler> handlers;

    public DeeplinkResolver(@NonNull Context context, @NonNull CommandContext commandExecutor) {
        this.commandExecutor = commandExecutor;
        // The list is built once and made unmodifiable, so all commands from this resolver use the
        // same handler instances.
        this.handlers = createHandlers(context);
    }

    private List<UrlHandler> createHandlers(@NonNull Context context) {
        List<UrlHandler> handlers = new ArrayList<>();

        handlers.add(new TrustedUrlHandler(context));
        handlers.add(new WebLinkHandler(context));
        handlers.add(new IntentHandler(context));
        handlers.add(new AppLinkHandler(context));
        handlers.add(new CustomSchemeHandler(context));

        return Collections.unmodifiableList(handlers);
    }

    @Override
    public ObservableFuture<ViewPresenter> resolve(@NonNull String url) {
        return new ResolveCommand(url).execute(commandExecutor);
    }

    private class ResolveCommand extends Command {

        @Override
        protected @Nullable
        Object onExecute(CommandContext commandContext) {
            return findHandler(commandContext);
        }

        public ResolveCommand(@NonNull String uri) {
            // The URL is stored as the command's params, and findHandler casts getParams back to
            // String.
            super(uri);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
            // Resolution runs on the single-command executor looked up by the name IPC.
            return commandContext.getSingleCommandExecutor("IPC");
        }

        @Nullable
        protected ViewPresenter findHandler(CommandContext commandContext) {
            ViewPresenter result = null;
            // Stops at the first handler that returns non-null; if the loop ends without a match,
            // result stays null.
            for (UrlHandler handler : handlers) {
                result = handler.handle((String) getParams());
                if (result != null) {
                    break;
                }
            }

            return result;
        }
    }
}
