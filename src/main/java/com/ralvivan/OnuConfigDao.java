/*
 * Wraps an ORMLite Dao, keyed by Integer, for one bean type taken from the shared
 * OnuConfigDatabase helper. Subclasses fix the bean class, and each method passes its query, save
 * or delete straight to that Dao.
 */
package com.ralvivan;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Table access for one ONU config bean in OnuConfigDatabase.
 */
public abstract class OnuConfigDao<T> {
    public final Dao<T, Integer> dao;

    public OnuConfigDao(Context context, Class<T> clazz) {
        OnuConfigDatabase database = OpenHelperManager.getHelper(context, OnuConfigDatabase.class);
        try {
            dao = database.getDao(clazz);
        } catch (SQLException e) {
            // A constructor cannot throw the checked SQLException here, so failure to build the
            // Dao becomes an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public List<T> queryAll() throws SQLException {
        return dao.queryForAll();
    }

    public void deleteAll(List<T> items) throws SQLException {
        // A null or empty list is skipped rather than sent to the Dao.
        if (items != null && !items.isEmpty()) {
            dao.delete(items);
        }
    }

    public void save(T item) throws SQLException {
        // Inserts the row when its id is not yet stored and updates it otherwise.
        dao.createOrUpdate(item);
    }

    public void delete(T item) throws SQLException {
        if (item != null) {
            dao.delete(item);
        }
    }

    public List<T> queryByField(String column, Object value) throws SQLException {
        return dao.queryForEq(column, value);
    }

    /**
     * First row whose columns hold all the given values, or null.
     */
    public T queryFirst(String[] columns, String[] values) throws SQLException {
        // columns and values are parallel arrays, and values needs at least as many entries as
        // columns.
        Where<T, Integer> where = dao.queryBuilder().where();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) where.and();
            // A null value becomes IS NULL, because SQL "= NULL" matches no row. For example,
            // columns {"a","b"} with values {"x", null} gives a = ? AND b IS NULL.
            if (values[i] == null) {
                where.isNull(columns[i]);
            } else {
                where.eq(columns[i], new com.j256.ormlite.stmt.SelectArg(values[i]));
            }
        }
        return where.queryForFirst();
    }
}
