/*
 * A strategy that turns a query cursor into a result of type T, given the model class and its
 * ClassInfo.
 */
package ctrip.business.orm;

import android.database.Cursor;

public interface ResultSetHandler<T> {
    T handleFromCursor(Cursor cursor, Class<?> clazz, ClassInfo tableInfo) throws SqliteException;
}
