/*
 * Maintains the mailbox SQLite schema for a fixed, ordered set of ORM entity classes. On first
 * open, onCreate creates a table for each class. On a version change, onUpgrade runs a migration
 * chosen by version pair and falls back to dropping and recreating every table if that throws. On
 * a downgrade, the schema is always rebuilt. The static sEntities set is shared by every create,
 * drop and clear pass, and each pass walks it through applyToEntities. The helper also implements
 * Migration itself, and its migrate is the full drop-and-recreate path.
 */
package ru.pelraro.mailbox.content;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.content.migration.CleanUpFactory;
import ru.pelraro.mailbox.content.migration.MailboxGraphMigrationFactory;
import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.pushfilters.PushFilterActionEntity;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.content.pushfilters.PushGroupFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logTag = "SqliteHelper", logLevel = Level.D)
public class SqliteHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

	static final String DB_NAME = "mailbox_db";
	/**
	 * Passed to the superclass as the schema version; raising it makes the next open call
	 * onUpgrade with the stored old version.
	 */
	static final int DB_VERSION = 174;
	private static final Log LOG = Log.getLog(SqliteHelper.class);

	/**
	 * LinkedHashSet keeps insertion order, so tables are created, dropped and cleared in the order
	 * of the static block, and a class added twice is kept once.
	 */
	private static final Set<Class<?>> sEntities = new LinkedHashSet<Class<?>>();

    /**
     * Returns the set itself, not a copy, so a caller that modifies it changes which tables every
     * pass below touches.
     */
    public static Set<Class<?>> getEntities() {
        return sEntities;
    }

    static {
        // Order here is the order of CREATE and DROP statements for a full rebuild.
        sEntities.add(MailBoxFolder.class);
        sEntities.add(Attach.class);
        sEntities.add(MailMessageContent.class);
        sEntities.add(MailMessage.class);
        sEntities.add(MailboxProfile.class);
        sEntities.add(AttachLink.class);
        sEntities.add(AttachCloud.class);
        sEntities.add(AttachCloudStock.class);
        sEntities.add(AttachMoney.class);
        sEntities.add(Filter.class);
        sEntities.add(FilterCondition.class);
        sEntities.add(NewMailPush.class);
        sEntities.add(BannersContent.class);
        sEntities.add(Interstitial.class);
        sEntities.add(AdvertisingSettingsImpl.class);
        sEntities.add(AdvertisingBanner.class);
        sEntities.add(AdsStatistic.class);
        sEntities.add(AdsProvider.class);
        sEntities.add(AdvertisingUrl.class);
        sEntities.add(MailThread.class);
        sEntities.add(MailThreadRepresentation.class);
        sEntities.add(AttachPersistInfo.class);
        sEntities.add(RemovedAttachedFileIndex.class);
        sEntities.add(SendMessagePersistParamsImpl.class);
        sEntities.add(PushFilterEntity.class);
        sEntities.add(PushFilterActionEntity.class);
        sEntities.add(PushGroupFilterEntity.class);
        sEntities.add(UserProfileData.class);
        sEntities.add(AdvertisingParameters.class);
        sEntities.add(AdsWhitelistEntity.class);
        sEntities.add(RecentMailboxSearch.class);
        sEntities.add(AdsMailCategoryEntity.class);
        sEntities.add(MetaThread.class);
        sEntities.add(PendingOperation.class);
        sEntities.add(PongUrl.class);
        sEntities.add(AdsParallaxImage.class);
        sEntities.add(ChangeMailCategorySyncInfo.class);
        sEntities.add(PendingSyncAction.class);
    }

	/**
	 * Application-level context, handed to the migration factory and PerformanceMonitor.
	 */
	private final Application mContext;

	public SqliteHelper(Context context) {
		this(context, DB_NAME);
	}

	public SqliteHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
		// Requires getApplicationContext() to return an Application, or this cast throws
		// ClassCastException.
		this.mContext = (Application) context.getApplicationContext();
	}

	@Override
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        LOG.d("onCreate(" + DB_NAME + ", " + DB_VERSION + ")");
        // createTableIfNotExists lets this run after migrate has dropped tables and on a database
        // where some tables already exist. A failure for one class is printed, and the loop goes
        // on to the next class.
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> clazz) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, clazz);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        });
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
						  int oldVersion, int newVersion) {
		try {
			// Started before the migration is built and stopped in finally, so the trace closes on
			// both the normal and the fallback path.
			PerformanceMonitor.getInstance(getApplicationContext()).getMigrationTrace().start();
			// The factory picks the steps from the version pair, for example stored 170 to current
			// 174.
			Migration migration = new MailboxGraphMigrationFactory(mContext)
                    .createMigration(oldVersion, newVersion);
			migration.migrate(database);

        } catch(Exception e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
            // Any exception while building or running the migration ends in a full drop and
            // recreate. The schema then matches DB_VERSION, but every entity table starts empty.
            recreateDbSchema(database);
        } finally {
            PerformanceMonitor.getInstance(getApplicationContext()).getMigrationTrace().stop();
        }
	}

    /**
     * Runs the full rebuild through migrate and only logs its SQLException, under the tag
     * "onUpgrade" even when called from onDowngrade.
     */
    private void recreateDbSchema(SQLiteDatabase database) {
        try {
            migrate(database);
        } catch (SQLException e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LOG.w("onDowngrade from " + oldVersion + " to " + newVersion);
        // No downgrade path exists, so any move to a lower version rebuilds all tables empty.
        recreateDbSchema(database);
    }

    /**
     * Empties each DAO's object cache before deleting the rows, so no cached object outlives its
     * row.
     */
    public void clearTables() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> clazz) {
                try {
                    final ObjectCache oc = getDao(clazz).getObjectCache();
                    if (oc != null) {
                        oc.clearAll();
                    }
                    TableUtils.clearTable(connectionSource, clazz);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears only in-memory DAO caches; the table rows stay in place.
     */
    public void purgeCache() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> clazz) {
                try {
                    final ObjectCache oc = getDao(clazz).getObjectCache();
                    if (oc != null) {
                        oc.clearAll();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Limited to the three classes below. Unlike clearTables, it removes only that class's entries
	 * from each cache, with clear(clazz) rather than clearAll. HashSet gives no fixed order.
	 */
	public void clearCache() {
        final Set<Class<?>> cacheEntities = new HashSet<Class<?>>();
        cacheEntities.add(Attach.class);
        cacheEntities.add(MailMessageContent.class);
        cacheEntities.add(MailMessage.class);
        applyToEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> clazz) {
                try {
                    final ObjectCache oc = getDao(clazz).getObjectCache();
                    if (oc != null) {
                        oc.clear(clazz);
                    }
                    TableUtils.clearTable(connectionSource, clazz);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, cacheEntities);
	}

	private void cleanUpBefore(int oldVersion, SQLiteDatabase database) throws SQLException {
		CleanUpFactory factory = new CleanUpFactory();
		factory.getCleaner(oldVersion).cleanUp(database);
	}

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		// Wraps the database handed in by onUpgrade or onDowngrade, so the drops and creates run
		// on that same handle.
		final com.j256.ormlite.android.AndroidConnectionSource connectionSource =
				new com.j256.ormlite.android.AndroidConnectionSource(database);
		applyToAllEntities(new ClassSpecificOperation() {
			@Override
			public void performOperationOverClass(Class<?> clazz) {
				try {
					// The true flag ignores errors, so a table that does not exist yet does not
					// stop the drop.
					TableUtils.dropTable(connectionSource, clazz, true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		// Recreates every table from the current entity definitions after all drops.
		onCreate(database, connectionSource);
	}

    private void applyToAllEntities(ClassSpecificOperation operation) {
        applyToEntities(operation, sEntities);
    }

    private void applyToEntities(
            ClassSpecificOperation operation,
            Collection<Class<?>> entities) {

        for(Class<?> clazz : entities) {
            operation.performOperationOverClass(clazz);
        }
    }

    /**
     * One step per entity class. Each implementation catches its own SQLException, so one failing
     * class does not stop the loop.
     */
    private interface ClassSpecificOperation {

        void performOperationOverClass(Class<?> clazz);
    }

    public Application getApplicationContext() {
        return mContext;
    }

    /**
     * Exposes the schema version without creating a helper.
     */
    public static int getDbVersion() {
        return DB_VERSION;
    }
}
