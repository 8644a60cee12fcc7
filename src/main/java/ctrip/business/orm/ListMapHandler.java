/*
 * Uses the same loop as ListBeanHandler, but each row goes through DbModelUtil.loadOneMap with the
 * class and table info. The list is typed with Object elements, so readers cast each entry back.
 * Reflection errors become SqliteException, and the cursor is closed either way.
 */
package ctrip.business.orm;

import android.database.Cursor;

import java.util.ArrayList;

/** Reads every row of the cursor into a map of column name to text value, then closes the cursor. */
public class ListMapHandler implements ResultSetHandler<ArrayList<Object>> {
    public ArrayList<Object> handleFromCursor(Cursor cursor, Class<?> clazz, ClassInfo tableInfo) throws SqliteException {
        ArrayList<Object> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(DbModelUtil.loadOneMap(clazz, tableInfo, cursor));
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SqliteException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
