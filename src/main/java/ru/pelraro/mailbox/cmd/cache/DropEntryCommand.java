/*
 * Runs one CacheEntry's own drop method with the stored context through the CACHE_IO executor. The
 * entry is the command's parameter and the result is always null.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class DropEntryCommand extends Command<CacheEntry, Void> {

  private final Context context;

  @Override
  @Nullable
  protected Void onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public DropEntryCommand(CacheEntry params, Context context) {
    super(params);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected Void perform(CommandContext commandContext) {
    // What gets removed is decided by CacheEntry.drop, and this command only supplies the context.
    getParams().drop(context);
    return null;
  }
}
