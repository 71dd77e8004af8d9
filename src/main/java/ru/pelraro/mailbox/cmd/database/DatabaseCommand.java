/*
 * Base for commands that run one custom request against an ORMLite Dao on the DATABASE single
 * executor. onExecute takes the Dao for the entity type from a per-command override or from the
 * shared static provider. It hands the command itself to AsyncDbHandler as the CustomRequest and
 * waits for the response. It then records OK or FAILED, plus any error message, in the logger
 * parameters. Subclasses can call saveUndo to snapshot rows into the UndoHolder.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.LoggedCommand;
import ru.pelraro.mailbox.cmd.OrmDaoProvider;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailContentProvider;

/**
 * The base class for commands interacting with the database.
 * This provides the Dao objects and converts onExecute to a blocking request.
 */
public abstract class DatabaseCommand<P, T, ID> extends LoggedCommand<P, AsyncDbHandler.CommonResponse<T, ID>>
        implements AsyncDbHandler.CustomRequest<T, ID> {

    /**
     * Shared by every command that has no override. replaceDaoProvider and
     * restoreDefaultDaoProvider swap it for all of those commands at once.
     */
    private static OrmDaoProvider sDaoProvider = new DefaultDaoProvider();
    private final Class<T> mEntityType;
    private final Context mContext;
    private UndoHolder mUndoHolder;

    private OrmDaoProvider mDaoProviderOverride = null;
    private final AsyncDbHandler mHandler = new AsyncDbHandler();

    public DatabaseCommand(Context context, Class<T> entityType, P request) {
        super(request);
        // Keeps the application context, so the command holds no reference to the shorter-lived
        // context it was given.
        mContext = context.getApplicationContext();
        mEntityType = entityType;
        mUndoHolder = new UndoHolder();
    }

    @Override
    protected AsyncDbHandler.CommonResponse<T, ID> onExecute(CommandContext context) {
        AsyncDbHandler.CommonResponse<T, ID> ret;
        try {
            Dao<T, ID> dao = getDao(mEntityType);
            // Blocks the executor thread until the handler has run this command's request on the
            // Dao.
            ret = mHandler.customRequestBlocking(dao, this);
            logResult(ret);
        } catch (InterruptedException e) {
            e.printStackTrace();

            logError(e);
            // An interrupt becomes a response that carries the exception, so callers see an error
            // through statusOK instead of a thrown exception.
            ret = new AsyncDbHandler.CommonResponse<T, ID>(e);
        }

        return ret;
    }

    /**
     * Get access to the default DAO provider or an overridden one.
     *
     * @see #overrideDaoProvider(OrmDaoProvider)
     */
    protected final <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
        // Declares its own T and ID, so a Dao can be looked up for any entity class, not only the
        // command's entity type.
        return selectDaoProvider().getDao(mContext, clazz);
    }

    private OrmDaoProvider selectDaoProvider() {
        // The instance override wins over the static provider. Passing null to overrideDaoProvider
        // falls back to the static one.
        return mDaoProviderOverride != null ? mDaoProviderOverride : sDaoProvider;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Override the DAO provider currently in use for this command.
     */
    public void overrideDaoProvider(OrmDaoProvider daoProvider) {
        mDaoProviderOverride = daoProvider;
    }

    /**
     * Replace the default DAO provider used by all commands.
     */
    public static void replaceDaoProvider(OrmDaoProvider daoProvider) {
        sDaoProvider = daoProvider;
    }

    public static void restoreDefaultDaoProvider() {
        sDaoProvider = new DefaultDaoProvider();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    public static boolean statusOK(Object result) {
        // Returns false for null, for any object that is not a CommonResponse, and for a response
        // with a non-null error.
        return result instanceof AsyncDbHandler.CommonResponse && ((AsyncDbHandler.CommonResponse) result).getError() == null;
    }

    @Override
    public String getLoggerParamName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getLoggerEventName() {
        return getClass().getCanonicalName();
    }

    private void logResult(AsyncDbHandler.CommonResponse<T, ID> result) {
        if (statusOK(result)) {
            getParamsForLogger().put("result", "OK");
        } else {
            // A failed response whose error is null records FAILED without an error entry.
            logError(result.getError());
        }
    }

    protected Class<T> getEntityType() {
        return mEntityType;
    }

    private void logError(Throwable e) {
        getParamsForLogger().put("result", "FAILED");
        if (e != null) {
            getParamsForLogger().put("error", e.getMessage());
        }
    }

    protected <V> void saveUndo(String removeStatementName, Class<V> entityClass, QueryBuilder<V, ?> queryBuilder) throws SQLException {
        // QueryBuilder.queryRaw() sends no values for its SelectArgs, so the statement is run with them
        StatementBuilder.StatementInfo info = queryBuilder.prepareStatementInfo();
        // Each bound argument becomes its string form through String.valueOf, in the order the
        // prepared statement lists them.
        String[] args = new String[info.getArgList().size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(info.getArgList().get(i).getSqlArgValue());
        }
        GenericRawResults<String[]> statement = getDao(entityClass).queryRaw(info.getStatement(), args);
        List<String[]> results = statement.getResults();
        // Only a non-empty result adds an undo entry. The entry keeps the column names and raw
        // string rows together with the statement name.
        if (!results.isEmpty()) {
            final UndoableBaseDialog<V, ?> removeRestore = new UndoableBaseDialog<V, Object>(
                    entityClass,
                    removeStatementName,
                    statement.getColumnNames(),
                    results
            );
            mUndoHolder.add(removeRestore);
        }
    }

    protected UndoHolder getUndoInfo() {
        return mUndoHolder;
    }

    /**
     * Base implementation of the DAO provider. Query the content provider for a Dao
     * object.
     */
    private static class DefaultDaoProvider implements OrmDaoProvider {
        @Override
        public <T, ID> Dao<T, ID> getDao(Context context, Class<T> clazz) {
            // Looks up the Dao through MailContentProvider, using the context passed in by the
            // command.
            return MailContentProvider.getDao(context, clazz);
        }
    }

}
