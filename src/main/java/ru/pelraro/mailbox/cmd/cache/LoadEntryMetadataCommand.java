/*
 * Looks up one cache entry by key and copies four metadata columns into a fresh CacheEntry, on the
 * CACHE_IO executor. The key is appended as a path segment to the entry content URI. The first row
 * of the result fills the expiry date, etag, local-avatar flag and max age.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class LoadEntryMetadataCommand extends Command<String, CacheEntry> {

  private final Context context;

  @Override
  @Nullable
  protected CacheEntry onExecute(CommandContext commandContext) {
    return loadMetadata(commandContext);
  }

  public LoadEntryMetadataCommand(Context context, String key) {
    super(key);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected CacheEntry loadMetadata(CommandContext commandContext) {
    Uri entryUri = CacheEntry.CONTENT_URI.buildUpon().appendPath(getParams()).build();
    // A new entry is returned even when no row matches, so callers get its default field values
    // rather than null.
    final CacheEntry metadata = new CacheEntry();
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(entryUri, new String[]{"expired_date", "etag", "is_local_avatar", "max_age"}, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        // The long column is read as milliseconds since the epoch, the unit Date expects.
        metadata.setExpiredDate(new Date(cursor.getLong(cursor.getColumnIndex("expired_date"))));
        metadata.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
        // The integer flag is true only for the value 1, and 0 or any other value gives false.
        metadata.setLocalAvatar(cursor.getInt(cursor.getColumnIndex("is_local_avatar")) == 1);
        metadata.setMaxAge(cursor.getLong(cursor.getColumnIndex("max_age")));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return metadata;
  }
}
