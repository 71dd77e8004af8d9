/*
 * Reads a cached bitmap by String key from the cache held in KeyedParams, on the CACHE_IO
 * executor, and returns whatever the cache's get gives, which is declared nullable.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;

public class ReadBitmapCommand extends Command<KeyedParams<String>, BitmapCache.CachedBitmap> {
  private final Context context;

  @Override
  @Nullable
  protected BitmapCache.CachedBitmap onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public ReadBitmapCommand(Context context, KeyedParams<String> params) {
    super(params);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected BitmapCache.CachedBitmap perform(CommandContext commandContext) {
    try {
      return getParams().getCache().get(getParams().getKey());
    } catch (DecodeBitmapFileMemoryError.HolderException e) {
      // A HolderException from the cache carries a builder. The builder makes an error with the
      // context, and that error is thrown in its place, so callers see the built error rather than
      // the holder.
      throw e.getBuilder().build(context);
    }
  }
}
