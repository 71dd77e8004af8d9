/*
 * Deletes the cache-entry rows of every account not in a given list and returns the row count the
 * content resolver reports. perform turns the list into selection arguments and pairs them with
 * the placeholder clause from buildWhereClause, on the CACHE_IO executor.
 */
package ru.pelraro.mailbox.cmd.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.bitmapfun.upgrade.CacheEntry;

public class DeleteAccountsCommand extends Command<List<String>, Integer> {

  private final Context context;

  @Override
  @Nullable
  protected Integer onExecute(CommandContext commandContext) {
    return perform(commandContext);
  }

  public DeleteAccountsCommand(Context context, List<String> params) {
    super(params);
    this.context = context;
  }

  @NonNull
  @Override
  protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
    return commandContext.getSingleCommandExecutor("CACHE_IO");
  }

  @Nullable
  protected Integer perform(CommandContext commandContext) {
    String[] accounts = new String[getParams().size()];
    // The array has one slot per account, matching the one placeholder per account in the where
    // clause.
    accounts = getParams().toArray(accounts);
    return context.getContentResolver().delete(CacheEntry.CONTENT_URI, buildWhereClause(), accounts);
  }

  // Matches entries of accounts not in the list; null (all rows) when the list is empty
  @Nullable
  private String buildWhereClause() {
    String whereClause = null;
    if (getParams().size() > 0) {
      StringBuilder whereClauseBuilder = new StringBuilder("account not in (?");
      // The prefix already holds one '?', so the loop adds size minus one more. For three accounts
      // it builds "account not in (?,?,?)".
      for (int i = 1; i < getParams().size(); i++) {
        whereClauseBuilder.append(",?");
      }
      whereClauseBuilder.append(")");
      whereClause = whereClauseBuilder.toString();
    }
    return whereClause;
  }
}
