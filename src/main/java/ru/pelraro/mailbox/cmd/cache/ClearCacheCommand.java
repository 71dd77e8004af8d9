/*
 * Clears an entire bitmap cache on the CACHE_IO executor by calling its clear method with the
 * stored context, then reports OK. The result starts as NOT_EXECUTED, so a status exists before
 * the command runs.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;

public class ClearCacheCommand extends Command<BitmapCache, CommandStatus> {

  private final Context context;

  @Override
  @Nullable
  protected CommandStatus onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public ClearCacheCommand(Context context, @NonNull BitmapCache cache) {
    super(cache);
    setResult(new CommandStatus.NOT_EXECUTED());
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected CommandStatus perform(CommandContext commandContext) {
    // The cache itself is the command's parameter, and any exception from clear propagates, so OK
    // is not returned.
    getParams().clear(context);
    return new CommandStatus.OK();
  }
}
