/*
 * Maps model objects to SQLite rows by reflection over the FieldInfo list of a ClassInfo. Writes
 * go through getPropMap, which reads each field into a column-to-value map; saveOrUpdate hands
 * that map to SqlStatmentUtils to build an insert or an update, choosing by whether the id field
 * is zero, and deleteById reads the same id for its where clause. Reads run the other way:
 * setValue converts each cursor column by the field's declared type and passes the value to an
 * ISetValue callback, which loadBeanFromCursor points at a bean. Reads use only the cursor's
 * current row, so callers must position it first.
 */
package ctrip.business.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DbModelUtil {
    private static final String TAG = "DBModelUtil";

    /**
     * Callback that receives each converted column value from setValue, so one type conversion can
     * feed any target; loadBeanFromCursor's implementation writes the value into a bean field.
     */
    interface ISetValue {
        void setValue(FieldInfo field_info, Object obj) throws IllegalArgumentException, IllegalAccessException;
    }

    /**
     * Deletes the bean's row by its id field and returns the row count reported by
     * SQLiteDatabase.delete. The id is read as a long and joined straight into the where text, so
     * id 42 on column id gives the clause id=42, and a bean with id 0 targets the row whose id is
     * 0.
     */
    protected static int deleteById(SQLiteDatabase sqlitedb, ClassInfo tableInfo, Object bean) throws SqliteException {
        if (tableInfo == null || sqlitedb == null || tableInfo.fieldInfoList == null) {
            LogUtil.d(TAG, "参数tableInfo或者sqlitedb为null");
            throw new SqliteException("参数tableInfo或者sqlitedb为null");
        } else if (bean == null) {
            LogUtil.d(TAG, "参数db model为null");
            throw new SqliteException("参数db model为null");
        } else {
            if (TextUtils.isEmpty(tableInfo.mTableName)) {
                throw new SqliteException("此类(" + tableInfo.mModelType.getName() + ")对应的表名为空！");
            }
            FieldInfo idfield = tableInfo.getIdField();
            Long id = null;
            try {
                // Any reflection failure, such as an id field whose type cannot widen to long, is
                // rethrown as SqliteException so callers see one exception type.
                id = getModelId(bean, idfield);
            } catch (Exception e) {
                e.printStackTrace();
                throw new SqliteException(e);
            }
            return sqlitedb.delete(tableInfo.mTableName, idfield.columnName + "=" + id, null);
        }
    }

    /**
     * Unlike getPropMap, this writes null fields as explicit NULLs. If reading any field throws,
     * it returns null rather than a partial result; fields of types with no branch below are left
     * out.
     */
    @Deprecated
    public static ContentValues getContentValue(ClassInfo tableInfo, Object bean) {
        if (tableInfo == null || tableInfo.fieldInfoList == null) {
            LogUtil.d(TAG, "参数tableInfo 为null");
        }
        if (bean == null) {
            LogUtil.d(TAG, "参数db model为null");
        }
        ContentValues contentValues = new ContentValues();
        for (FieldInfo fieldinfo : tableInfo.fieldInfoList) {
            String mColumn = fieldinfo.columnName;
            Class<?> mType = fieldinfo.fieldType;
            fieldinfo.field.setAccessible(true);
            try {
                Object result = fieldinfo.field.get(bean);
                if (result == null) {
                    contentValues.putNull(mColumn);
                } else if (mType.equals(Byte.class) || mType.equals(Byte.TYPE)) {
                    contentValues.put(mColumn, (Byte) result);
                } else if (mType.equals(Short.class) || mType.equals(Short.TYPE)) {
                    contentValues.put(mColumn, (Short) result);
                } else if (mType.equals(Integer.class) || mType.equals(Integer.TYPE)) {
                    contentValues.put(mColumn, (Integer) result);
                } else if (mType.equals(Long.class) || mType.equals(Long.TYPE)) {
                    contentValues.put(mColumn, (Long) result);
                } else if (mType.equals(Float.class) || mType.equals(Float.TYPE)) {
                    contentValues.put(mColumn, (Float) result);
                } else if (mType.equals(Double.class) || mType.equals(Double.TYPE)) {
                    contentValues.put(mColumn, (Double) result);
                } else if (mType.equals(Boolean.class) || mType.equals(Boolean.TYPE)) {
                    contentValues.put(mColumn, (Boolean) result);
                } else if (mType.equals(Character.class) || mType.equals(Character.TYPE)) {
                    // Characters are stored as one-character text, which setValue reads back with
                    // charAt(0).
                    contentValues.put(mColumn, result.toString());
                } else if (mType.equals(String.class)) {
                    contentValues.put(mColumn, result.toString());
                } else if (mType.equals(Byte[].class) || mType.equals(byte[].class)) {
                    contentValues.put(mColumn, (byte[]) result);
                }
                LogUtil.d(TAG, "contentValues at insert [" + contentValues.toString() + "]");
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                return null;
            }
        }
        return contentValues;
    }

    /**
     * Field.getLong widens byte, short, char, int and long fields, so the id field may be any of
     * these; other types throw IllegalArgumentException, which callers wrap.
     */
    private static Long getModelId(Object bean, FieldInfo tableid) throws Exception {
        return Long.valueOf(tableid.field.getLong(bean));
    }

    /**
     * Keeps every non-null field, zeros and empty strings included; this is the form saveOrUpdate
     * writes.
     */
    public static Map<String, Object> getPropMap(ClassInfo tableInfo, Object bean) throws SqliteException {
        return getPropMap(tableInfo, bean, false);
    }

    /**
     * Drops int, long, float and double zeros and empty strings as well, so only fields holding a
     * non-default value appear.
     */
    public static Map<String, Object> getPropMapFilterDefalut(ClassInfo tableInfo, Object bean) throws SqliteException {
        return getPropMap(tableInfo, bean, true);
    }

    /**
     * Fills an existing bean from the cursor's current row; columns absent from the cursor or
     * holding NULL leave the matching field at the value the bean already had.
     */
    public static <T> void loadBeanFromCursor(Cursor cursor, ClassInfo tableInfo, final T bean) throws SqliteException {
        if (cursor == null || tableInfo == null || tableInfo.fieldInfoList == null) {
            LogUtil.d(TAG, "参数tableInfo或者sqlitedb为null");
            throw new SqliteException("参数tableInfo或者sqlitedb为null");
        } else if (bean == null) {
            LogUtil.d(TAG, "参数db model为null");
            throw new SqliteException("参数db model为null");
        } else {
            setValue(cursor, tableInfo, new ISetValue() {
                public void setValue(FieldInfo field_info, Object result) throws IllegalArgumentException, IllegalAccessException {
                    field_info.field.set(bean, result);
                }
            });
        }
    }

    /**
     * Copies every column of the current row into the map as text read with getString, whatever
     * the field types; keys already in the map are overwritten.
     */
    public static <T> void loadMapFromCursor(Cursor cursor, ClassInfo tableInfo, Map<String, Object> map) throws SqliteException {
        if (cursor == null) {
            LogUtil.d(TAG, "参数sqlitedb为null");
            throw new SqliteException("参数sqlitedb为null");
        } else if (map == null) {
            LogUtil.d(TAG, "参数db model为null");
            throw new SqliteException("参数db model为null");
        } else {
            for (String colname : cursor.getColumnNames()) {
                map.put(colname, cursor.getString(cursor.getColumnIndex(colname)));
            }
        }
    }

    public static Map<String, Object> loadOneMap(Class<?> t, ClassInfo tableInfo, Cursor cursor) throws InstantiationException, IllegalAccessException, SqliteException {
        Map<String, Object> bean = new HashMap();
        loadMapFromCursor(cursor, tableInfo, bean);
        return bean;
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor on the model class; the cast
     * to T is unchecked.
     */
    public static <T> T loadOneModel(Class<?> t, ClassInfo tableInfo, Cursor cursor) throws InstantiationException, IllegalAccessException, SqliteException {
        Object bean = t.newInstance();
        loadBeanFromCursor(cursor, tableInfo, bean);
        return (T) bean;
    }

    /**
     * Zero in the id field means the bean is not yet stored; any other value names the row to
     * update. Because getPropMap skips null fields, an update leaves those columns as they were
     * instead of clearing them.
     */
    protected static void saveOrUpdate(SQLiteDatabase sqlitedb, ClassInfo tableInfo, Object bean) throws SqliteException {
        if (tableInfo == null || sqlitedb == null || tableInfo.fieldInfoList == null) {
            LogUtil.d(TAG, "参数tableInfo或者sqlitedb为null");
            throw new SqliteException("参数tableInfo或者sqlitedb为null");
        } else if (TextUtils.isEmpty(tableInfo.mTableName)) {
            throw new SqliteException("no table map to this class(" + tableInfo.mModelType.getName() + ")");
        } else if (bean == null) {
            LogUtil.d(TAG, "参数db model为null");
            throw new SqliteException("参数db model为null");
        } else {
            String sql = null;
            Map<String, Object> colvalues = getPropMap(tableInfo, bean);
            FieldInfo idfield = tableInfo.getIdField();
            Long autoid = null;
            try {
                autoid = getModelId(bean, idfield);
            } catch (Exception e) {
                e.printStackTrace();
                throw new SqliteException(e);
            }
            // A bean whose every mapped field is null gives an empty map; returning here avoids
            // building a statement with no columns.
            if (colvalues == null || colvalues.isEmpty()) {
                LogUtil.d(TAG, "get ContentValue from bean为null");
                return;
            }
            // Example: id 0 removes the id column, giving insert into 'T' (name) values ('a'); id
            // 7 gives update  'T' set name = 'a',id = 7 where id=7 (set list in map order), the id
            // staying in the set list because it is only removed on the insert branch.
            if (autoid.longValue() == 0) {
                colvalues.remove(idfield.columnName);
                sql = SqlStatmentUtils.createInsertStatment(tableInfo.mTableName, colvalues);
            } else {
                sql = SqlStatmentUtils.createUpdateStatment(tableInfo.mTableName, colvalues) + " where " + idfield.columnName + "=" + autoid;
            }
            sqlitedb.execSQL(sql);
        }
    }

    /**
     * Puts the value unless filtering is on and compareFlag reports it equals the default; callers
     * pass compareFlag as value != 0.
     */
    private static void setMapValue(boolean isFilterDefault, boolean compareFlag, Map<String, Object> map, String mColumn, Object result) {
        if (!isFilterDefault) {
            map.put(mColumn, result);
        } else if (compareFlag) {
            map.put(mColumn, result);
        }
    }

    /**
     * Converts each present, non-NULL column by the field's declared type and hands the result to
     * the callback. The first failure is rethrown as SqliteException, so fields handled before it
     * stay set and later ones are untouched.
     */
    private static void setValue(Cursor cursor, ClassInfo tableInfo, ISetValue isetvalueinf) throws SqliteException {
        for (FieldInfo fieldinfo : tableInfo.fieldInfoList) {
            String mColumn = fieldinfo.columnName;
            Class<?> mType = fieldinfo.fieldType;
            int columnIndex = cursor.getColumnIndex(mColumn);
            // Columns the query did not select are skipped, so a partial projection fills only the
            // fields it names.
            if (columnIndex < 0) {
                continue;
            } else {
                fieldinfo.field.setAccessible(true);
                try {
                    Object result = null;
                    // NULL leaves result null, and the null check below then skips the callback,
                    // so the field keeps its prior value.
                    if (cursor.isNull(columnIndex)) {
                        fieldinfo = null;
                    } else if (mType.equals(Byte.class) || mType.equals(Byte.TYPE)) {
                        // The int is narrowed to a byte, so a stored 300 comes back as 44 (300 -
                        // 256).
                        result = Byte.valueOf((byte) cursor.getInt(columnIndex));
                    } else if (mType.equals(Short.class) || mType.equals(Short.TYPE)) {
                        result = Short.valueOf(cursor.getShort(columnIndex));
                    } else if (mType.equals(Integer.class) || mType.equals(Integer.TYPE)) {
                        result = Integer.valueOf(cursor.getInt(columnIndex));
                    } else if (mType.equals(Long.class) || mType.equals(Long.TYPE)) {
                        result = Long.valueOf(cursor.getLong(columnIndex));
                    } else if (mType.equals(Float.class) || mType.equals(Float.TYPE)) {
                        result = Float.valueOf(cursor.getFloat(columnIndex));
                    } else if (mType.equals(Double.class) || mType.equals(Double.TYPE)) {
                        result = Double.valueOf(cursor.getDouble(columnIndex));
                    } else if (mType.equals(Boolean.class) || mType.equals(Boolean.TYPE)) {
                        boolean value;
                        // Any nonzero integer reads as true; only 0 reads as false.
                        if (cursor.getInt(columnIndex) != 0) {
                            value = true;
                        } else {
                            value = false;
                        }
                        result = Boolean.valueOf(value);
                    } else if (mType.equals(Character.class) || mType.equals(Character.TYPE)) {
                        // Takes only the first character; an empty string throws
                        // StringIndexOutOfBoundsException, which surfaces as SqliteException.
                        result = Character.valueOf(cursor.getString(columnIndex).charAt(0));
                    } else if (mType.equals(String.class)) {
                        result = cursor.getString(columnIndex);
                    } else if (mType.equals(Byte[].class) || mType.equals(byte[].class)) {
                        result = cursor.getBlob(columnIndex);
                    }
                    // Field types with no branch above also leave result null, so such fields are
                    // skipped without error.
                    if (result != null) {
                        isetvalueinf.setValue(fieldinfo, result);
                    }
                } catch (Exception e) {
                    throw new SqliteException(e);
                }
            }
        }
    }

    /**
     * Asks each registered DB for the bean's class and takes the first non-null ClassInfo, in the
     * handler map's iteration order; if no DB knows the class, the null tableInfo makes getPropMap
     * throw.
     */
    public static Map<String, Object> getPropMap(Object bean) throws SqliteException {
        if (bean == null) {
            throw new SqliteException(" 参数modle为null");
        }
        ClassInfo tableInfo = null;
        for (DB db : DbManage.getDBHandlerMap().values()) {
            tableInfo = db.getClassInfo(bean.getClass());
            if (tableInfo != null) {
                break;
            }
        }
        return getPropMap(tableInfo, bean);
    }

    public static Map<String, Object> getPropMapFilterDefalut(Object bean) throws SqliteException {
        if (bean == null) {
            throw new SqliteException(" 参数modle为null");
        }
        ClassInfo tableInfo = null;
        for (DB db : DbManage.getDBHandlerMap().values()) {
            tableInfo = db.getClassInfo(bean.getClass());
            if (tableInfo != null) {
                break;
            }
        }
        return getPropMap(tableInfo, bean, true);
    }

    /**
     * Null fields are always left out. With isFilterDefault, int, long, float and double zeros and
     * empty strings are dropped too, while byte, short, boolean and char values are kept even at
     * their defaults. A field whose read throws is logged and skipped, so the map can come back
     * incomplete without any exception.
     */
    private static Map<String, Object> getPropMap(ClassInfo tableInfo, Object bean, boolean isFilterDefault) throws SqliteException {
        if (tableInfo == null || tableInfo.fieldInfoList == null) {
            LogUtil.d(TAG, "参数tableInfo为null");
            throw new SqliteException("参数tableInfo为null");
        } else if (bean == null) {
            LogUtil.d(TAG, "参数db model为null");
            throw new SqliteException("参数db model为null");
        } else {
            Map<String, Object> contentValues = new HashMap();
            for (FieldInfo fieldinfo : tableInfo.fieldInfoList) {
                String mColumn = fieldinfo.columnName;
                Class<?> mType = fieldinfo.fieldType;
                fieldinfo.field.setAccessible(true);
                try {
                    Object result = fieldinfo.field.get(bean);
                    if (result == null) {
                        continue;
                    } else {
                        if (mType.equals(Byte.class) || mType.equals(Byte.TYPE)) {
                            contentValues.put(mColumn, (Byte) result);
                        } else if (mType.equals(Short.class) || mType.equals(Short.TYPE)) {
                            contentValues.put(mColumn, (Short) result);
                        } else if (mType.equals(Integer.class) || mType.equals(Integer.TYPE)) {
                            setMapValue(isFilterDefault, !result.equals(Integer.valueOf(0)), contentValues, mColumn, (Integer) result);
                        } else if (mType.equals(Long.class) || mType.equals(Long.TYPE)) {
                            setMapValue(isFilterDefault, !result.equals(Long.valueOf(0L)), contentValues, mColumn, (Long) result);
                        } else if (mType.equals(Float.class) || mType.equals(Float.TYPE)) {
                            // Float.equals compares bit patterns, so -0.0f differs from 0.0f and
                            // is kept even when filtering; the same holds for -0.0d below.
                            setMapValue(isFilterDefault, !result.equals(Float.valueOf(0.0f)), contentValues, mColumn, (Float) result);
                        } else if (mType.equals(Double.class) || mType.equals(Double.TYPE)) {
                            setMapValue(isFilterDefault, !result.equals(Double.valueOf(0.0d)), contentValues, mColumn, (Double) result);
                        } else if (mType.equals(Boolean.class) || mType.equals(Boolean.TYPE)) {
                            contentValues.put(mColumn, (Boolean) result);
                        } else if (mType.equals(Character.class) || mType.equals(Character.TYPE)) {
                            contentValues.put(mColumn, result.toString());
                        } else {
                            if (mType.equals(String.class)) {
                                if (!isFilterDefault) {
                                    contentValues.put(mColumn, result.toString());
                                } else if (!TextUtils.isEmpty(result.toString())) {
                                    contentValues.put(mColumn, result.toString());
                                }
                            } else if (mType.equals(Byte[].class) || mType.equals(byte[].class)) {
                                contentValues.put(mColumn, (byte[]) result);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
            return contentValues;
        }
    }
}
