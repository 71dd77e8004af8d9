/*
 * Removes the table rows of one account whose keys the bitmap cache no longer holds, and returns
 * how many rows were deleted. perform loads the account's rows as CacheEntry objects and checks
 * each key against the cache. It deletes the stale rows one by one through a key-specific URI. A
 * null account yields no rows and a result of 0. The work runs on the CACHE_IO executor.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class PruneAccountCommand extends Command<PruneAccountCommand.PruneParams, Integer> {

  private final Context context;

  @Override
  @Nullable
  protected Integer onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public PruneAccountCommand(Context context, PruneParams params) {
    super(params);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  // Deletes the account's rows whose keys are no longer present in the cache
  @Nullable
  protected Integer perform(CommandContext commandContext) {
    final List<CacheEntry> entries = loadEntriesByAccount(getParams().account);
    ContentResolver resolver = context.getContentResolver();
    int deleted = 0;
    for (CacheEntry entry : entries) {
      // Entries still in the cache keep their rows. With five rows of which two keys are missing,
      // two deletes run and the result is the sum of their counts.
      if (!getParams().cache.contains(entry.getKey())) {
        // The key is appended as a path segment, so each delete targets that key's URI with no
        // selection.
        deleted += resolver.delete(CacheEntry.CONTENT_URI.buildUpon().appendPath(entry.getKey()).build(), null, null);
      }
    }
    return deleted;
  }

  private List<CacheEntry> loadEntriesByAccount(String account) {
    Cursor cursor = null;
    final List<CacheEntry> result = new ArrayList<CacheEntry>();
    // A null account short-circuits to an empty list, so no query is made.
    if (account == null) {
      return result;
    }
    try {
      cursor = context.getContentResolver().query(CacheEntry.CONTENT_URI, null, "account = ?", new String[]{account}, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          result.add(CacheEntry.fromCursor(cursor, context));
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public static class PruneParams {
    private final BitmapCache cache;
    private final String account;

    public PruneParams(@NonNull BitmapCache cache, @Nullable String account) {
      this.cache = cache;
      this.account = account;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PruneParams that = (PruneParams) o;

      // The account is compared null-safely, while the cache must be non-null.
      return cache.equals(that.cache) && (account != null ? account.equals(that.account) : that.account == null);

    }

    @Override
    public int hashCode() {
      int result = cache.hashCode();
      result = 31 * result + (account != null ? account.hashCode() : 0);
      return result;
    }
  }
}
