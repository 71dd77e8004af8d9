/*
 * Clears a whole bitmap cache and removes the cache-entry rows of one account, on the CACHE_IO
 * executor. onExecute hands off to perform, which empties the memory cache, then the disk cache,
 * then deletes the account's rows through the content resolver, and reports OK. The result is set
 * to NOT_EXECUTED at construction, so a command that never ran still carries a status.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapCache;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class ClearAccountCommand extends Command<ClearAccountCommand.AccountParams, CommandStatus> {

  private final Context context;

  @Override
  @Nullable
  protected CommandStatus onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public ClearAccountCommand(Context context, @NonNull BitmapCache cache, @Nullable String account) {
    super(new AccountParams(account, cache));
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
    getParams().cache.clearMemoryCache();
    try {
      getParams().cache.clearDiskCache();
    } catch (IOException e) {
      // A disk-clear IOException is rethrown unchecked, so the account rows are not deleted and no
      // OK status is returned.
      throw new RuntimeException(e);
    }
    deleteByAccount();
    return new CommandStatus.OK();
  }

  private void deleteByAccount() {
    // Only rows whose account column equals the parameter are deleted, while the two cache clears
    // above are not limited to this account.
    context.getContentResolver().delete(CacheEntry.CONTENT_URI, "account = ?", new String[]{getParams().account});
  }

  public static class AccountParams {
    private final String account;
    private final BitmapCache cache;

    public AccountParams(String account, BitmapCache cache) {
      this.account = account;
      this.cache = cache;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AccountParams that = (AccountParams) o;

      // Accounts match when both are null or both are equal, and the caches must also be equal.
      return !(account != null ? !account.equals(that.account) : that.account != null) && cache.equals(that.cache);

    }

    @Override
    public int hashCode() {
      int result = account != null ? account.hashCode() : 0;
      result = 31 * result + cache.hashCode();
      return result;
    }
  }
}
