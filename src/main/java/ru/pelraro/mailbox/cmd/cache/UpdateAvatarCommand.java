/*
 * Replaces the stored avatar for one email and account pair in a bitmap cache, on the CACHE_IO
 * executor. perform first removes every existing entry matching the pair from the cache and
 * deletes their table rows. It then stores the new file through the cache's putFile and returns
 * OK. The email and account both come from the CacheEntry held in AvatarParams, and buildSelection
 * and buildSelectionArgs must agree on how many placeholders they use.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.filemanager.store.FileStore;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class UpdateAvatarCommand extends Command<UpdateAvatarCommand.AvatarParams, CommandStatus> {

  private final Context context;

  @Override
  @Nullable
  protected CommandStatus onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public UpdateAvatarCommand(Context context, AvatarParams params) {
    super(params);
    this.context = context;
  }

  private Context getContext() {
    return context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected CommandStatus perform(CommandContext commandContext) {
    deleteAvatarEntries();
    storeAvatar();
    return new CommandStatus.OK();
  }

  private void deleteAvatarEntries() {
    String selection = buildSelection();
    String[] selectionArgs = buildSelectionArgs();
    // Rows are read before the delete so that each matching entry can be rebuilt and removed from
    // the cache.
    Cursor cursor = getContext().getContentResolver().query(CacheEntry.CONTENT_URI, null, selection, selectionArgs, null);
    if (cursor != null) {
      while (cursor.moveToNext()){
        getParams().getCache().remove(CacheEntry.fromCursor(cursor, getContext()));
      }
      cursor.close();
    }
    // The selection is rebuilt from the same params, so the delete uses the same condition as the
    // query above.
    getContext().getContentResolver().delete(CacheEntry.CONTENT_URI, buildSelection(), buildSelectionArgs());
  }

  protected String buildSelection() {
    // A null or empty account matches rows whose account IS NULL and needs no second argument. For
    // an account "a" the clause is "avatar_email=? AND account=?".
    return "avatar_email=? AND account" + (TextUtils.isEmpty(getParams().getAccount()) ? " IS NULL" : "=?");
  }

  protected String[] buildSelectionArgs() {
    final List<String> args = new ArrayList<String>();
    args.add(getParams().getEmail());
    // The argument count must follow buildSelection: one for the email alone, or two when an
    // account is present, using the same emptiness test.
    if (!TextUtils.isEmpty(getParams().getAccount())) {
      args.add(getParams().getAccount());
    }
    return args.toArray(new String[args.size()]);
  }

  private void storeAvatar() {
    // This runs after the old entries are gone. The file may be null, and putFile decides how to
    // handle it with the given file store.
    getParams().getCache().putFile(
        getParams().getEntry(),
        getParams().getFileStore(),
        getContext(),
        getParams().getFile()
    );
  }


  /**
   * Inputs for one avatar update. The account and email are read from the entry rather than stored
   * separately.
   */
  public static class AvatarParams {
    private final FileStore fileStore;
    private final CacheEntry entry;
    private final File file;
    private final BitmapCache cache;

    public AvatarParams(@NonNull FileStore fileStore, @NonNull CacheEntry entry, @Nullable File file, @NonNull BitmapCache cache) {
      this.fileStore = fileStore;
      this.entry = entry;
      this.file = file;
      this.cache = cache;
    }

    public File getFile() {
      return file;
    }

    public CacheEntry getEntry() {
      return entry;
    }

    public FileStore getFileStore() {
      return fileStore;
    }

    @Nullable
    public String getAccount() {
      // This may be null, and buildSelection treats null and empty alike.
      return entry.getAccount();
    }

    public String getEmail() {
      return entry.getEmail();
    }

    public BitmapCache getCache() {
      return cache;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AvatarParams that = (AvatarParams) o;

      return fileStore.equals(that.fileStore) && entry.equals(that.entry) && (file != null ? file.equals(that.file) : that.file == null) && cache.equals(that.cache);

    }

    @Override
    public int hashCode() {
      int result = fileStore.hashCode();
      result = 31 * result + entry.hashCode();
      result = 31 * result + (file != null ? file.hashCode() : 0);
      result = 31 * result + cache.hashCode();
      return result;
    }
  }
}
