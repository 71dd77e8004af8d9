/*
 * Looks up an ORMLite Dao for an entity class within a given Android context.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

public interface OrmDaoProvider {
	<T, ID> Dao<T, ID> getDao(Context context, Class<T> type);
}
