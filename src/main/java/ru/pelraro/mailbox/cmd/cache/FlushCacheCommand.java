/*
 * Calls flush on a bitmap cache with the stored context through the CACHE_IO executor and returns
 * null.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;

public class FlushCacheCommand extends Command<BitmapCache, Void> {

  private final Context context;

  @Override
  @Nullable
  protected Void onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public FlushCacheCommand(Context context, @NonNull BitmapCache cache) {
    super(cache);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    // Using the same named executor as the clear, put and read commands keeps the flush on the
    // same executor as those cache operations.
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected Void perform(CommandContext commandContext) {
    getParams().flush(context);
    return null;
  }
}
