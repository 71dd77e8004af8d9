/*
 * Stores a bitmap in a bitmap cache on the CACHE_IO executor by handing the cache entry, the
 * drawable, the context and an optional file to the cache's putBitmap. The command keeps no state
 * of its own beyond the context. All inputs travel in PutBitmapParams, and the result is always
 * null.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class PutBitmapCommand extends Command<PutBitmapCommand.PutBitmapParams, Void> {

  private final Context context;

  @Override
  @Nullable
  protected Void onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public PutBitmapCommand(Context context, PutBitmapParams params) {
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
    // A null file is passed through unchanged, and putBitmap decides how to handle it.
    getParams().cache.putBitmap(getParams().entry, getParams().drawable, context, getParams().file);
    return null;
  }

  /**
   * Holds the four inputs for one put. Entry, drawable and cache are required to be non-null,
   * while file may be null.
   */
  public static class PutBitmapParams {
    private final CacheEntry entry;
    private final BitmapDrawable drawable;
    private final File file;
    private final BitmapCache cache;

    public PutBitmapParams(@NonNull CacheEntry entry, @NonNull BitmapDrawable drawable, File file, @NonNull BitmapCache cache) {
      this.entry = entry;
      this.drawable = drawable;
      this.file = file;
      this.cache = cache;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PutBitmapParams that = (PutBitmapParams) o;

      // Two params are equal only if entry, drawable, file and cache all are, with file compared
      // null-safely.
      return entry.equals(that.entry) && drawable.equals(that.drawable) && (file != null ? file.equals(that.file) : that.file == null) && cache.equals(that.cache);

    }

    @Override
    public int hashCode() {
      int result = entry.hashCode();
      result = 31 * result + drawable.hashCode();
      result = 31 * result + (file != null ? file.hashCode() : 0);
      result = 31 * result + cache.hashCode();
      return result;
    }
  }
}
