/*
 * Deletes the cache-entry rows whose _data column equals a given path, on the CACHE_IO executor,
 * and returns the deleted row count from the content resolver.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class DeleteByPathCommand extends Command<String, Integer> {

  private final Context context;

  @Override
  @Nullable
  protected Integer onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public DeleteByPathCommand(Context context, String path) {
    super(path);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected Integer perform(CommandContext commandContext) {
    // Only table rows are removed here. No file or bitmap cache method is called by this command.
    return context.getContentResolver().delete(CacheEntry.CONTENT_URI, "_data = ?", new String[]{getParams()});
  }
}
