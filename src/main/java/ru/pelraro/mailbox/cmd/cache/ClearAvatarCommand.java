/*
 * Removes every cached avatar whose avatar_email matches one address, both from a bitmap cache and
 * from the cache-entry table, on the CACHE_IO executor. onExecute reads the matching rows and
 * builds CacheEntry objects from them. It removes each entry from the cache, commits, and only
 * then deletes the rows. The rows must be read before the delete, because they are the record of
 * which cache entries belong to the email. The result is always null.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class ClearAvatarCommand extends Command<ClearAvatarCommand.AvatarEmailParams, Object> {

  private final Context context;

  public ClearAvatarCommand(Context context, AvatarEmailParams params) {
    super(params);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Override
  protected Object onExecute(CommandContext commandContext) {
    final List<CacheEntry> entries = loadEntriesByEmail(getParams().email);
    for (CacheEntry entry : entries) {
      getParams().cache.remove(entry);
    }
    // Removals are committed together after the loop, before the table rows are dropped.
    getParams().cache.commit();
    deleteByEmail(getParams().email);
    return null;
  }

  private void deleteByEmail(String email) {
    context.getContentResolver().delete(CacheEntry.CONTENT_URI, "avatar_email = ?", new String[]{email});
  }

  private List<CacheEntry> loadEntriesByEmail(String email) {
    Cursor cursor = null;
    final List<CacheEntry> result = new ArrayList<CacheEntry>();
    try {
      // A null projection returns every column for fromCursor to rebuild each entry from.
      cursor = context.getContentResolver().query(CacheEntry.CONTENT_URI, null, "avatar_email = ?", new String[]{email}, null);
      // A null cursor or no matching rows gives an empty list, so nothing is removed from the
      // cache and the delete below finds no rows.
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

  public static class AvatarEmailParams {
    private final String email;
    private final BitmapCache cache;

    public AvatarEmailParams(String email, BitmapCache cache) {
      this.email = email;
      this.cache = cache;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AvatarEmailParams that = (AvatarEmailParams) o;

      // Both email and cache must be non-null for equals and hashCode to work.
      return email.equals(that.email) && cache.equals(that.cache);

    }

    @Override
    public int hashCode() {
      int result = email.hashCode();
      result = 31 * result + cache.hashCode();
      return result;
    }
  }
}
