/*
 * Maps bean classes to SQLite tables and runs SQL against one database file obtained through
 * DBHelper. Reflection data for each class is built once and shared by all instances, named SQL is
 * looked up through SqlStatmentUtils with its parameters written into the SQL text, and cursors
 * are turned into lists of beans or maps by result-set handlers. Writes come in pairs: the NoTx
 * form works on a database the caller already has open, and the InTx form wraps it in doInOneTx.
 * Every failure is passed to DbManage.actionWhenDBException together with this file name before it
 * is rethrown or turned into a return value.
 */
package ctrip.business.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DB {
    private static final String TAG;
    /**
     * Static and overwritten by every constructor, so all instances use the context of whichever
     * DB was created last.
     */
    private static Context context;
    /**
     * Reflection cache keyed by class and shared by all instances; getClassInfo fills it on first
     * use of a class.
     */
    private static java.util.Map<Class<?>, ClassInfo> mapSqlModel;
    private DBHelper dbHelper;
    private String dbFileName;

    /**
     * A unit of work that doInOneTx runs against the open database inside one transaction.
     */
    public interface IDoInTx {
        void doInTx(SQLiteDatabase db) throws SqliteException;
    }

    static {
        TAG = "DbManage";
        mapSqlModel = new HashMap();
    }

    public DB(Context ctx, String dbFileName) {
        this.dbHelper = null;
        context = ctx;
        this.dbFileName = dbFileName;
        this.dbHelper = DBHelper.getInstant(context, this.dbFileName);
    }

    /**
     * The file name comes from the name registered for this type through DbManage.configDB; for an
     * unregistered type a null name is passed on to DBHelper.
     */
    public DB(Context ctx, DbManage.DBType dbType) {
        this.dbHelper = null;
        context = ctx;
        this.dbFileName = DbManage.getDBFileNameMap().get(dbType);
        this.dbHelper = DBHelper.getInstant(context, this.dbFileName);
    }

    private void actionWhenDBException(Exception ex) {
        DbManage.actionWhenDBException(ex, this.dbFileName);
    }

    /**
     * Builds a probe bean for lookup by id: the class needs a no-arg constructor, and its id field
     * is written with setLong, so that field must accept a long.
     */
    private <T> T createBeanSetId(Class<T> clazz, long id) throws InstantiationException, IllegalAccessException {
        try {
            T entity = clazz.newInstance();
            FieldInfo fieldInfo = getClassInfo(clazz).getIdField();
            fieldInfo.field.setAccessible(true);
            fieldInfo.field.setLong(entity, id);
            return entity;
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * ListMapHandler builds maps from column names and needs no ClassInfo; every other handler
     * needs the table info to map columns onto fields.
     */
    private <T> T loadResultSetByHandle(Cursor cursor, Class<?> clazz, ClassInfo tableInfo, ResultSetHandler<T> handler) throws SqliteException {
        try {
            if (cursor == null) {
                throw new SqliteException("参数cursor为null");
            } else if ((handler instanceof ListMapHandler) || tableInfo != null) {
                return handler.handleFromCursor(cursor, clazz, tableInfo);
            } else {
                throw new SqliteException("参数tableInfo为null");
            }
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * No selection arguments are ever passed here, because values are already written into the SQL
     * text by SqlStatmentUtils.
     */
    private Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }

    /**
     * The named SQL is mapped onto Count beans, and the count of the first row is returned; a
     * query that yields no rows gives 0. For example, one row with count 7 returns 7.
     */
    public int countByBindsParams(String sqlName, java.util.Map<String, Object> map) throws SqliteException {
        try {
            ArrayList list = selectListByBindsParams(sqlName, Count.class, map);
            if (list == null || list.isEmpty()) {
                return 0;
            }
            return ((Count) list.get(0)).count;
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    public void deleteInTx(final Object model) throws SqliteException {
        doInOneTx(new IDoInTx() {
            public void doInTx(SQLiteDatabase route) throws SqliteException {
                DB.this.deleteNoTx(route, model);
            }
        });
    }

    /**
     * Deletes by the id field described in the class's ClassInfo; a null model is reported and
     * rejected with a SqliteException.
     */
    public int deleteNoTx(SQLiteDatabase db, Object model) throws SqliteException {
        try {
            if (model != null) {
                return DbModelUtil.deleteById(db, getClassInfo(model.getClass()), model);
            }
            LogUtil.d(TAG, "the model or id is null");
            throw new SqliteException("输入参数model为null");
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Synchronized per DB instance, so transactions on one instance never interleave. The commit
     * happens only if doInTx returns normally; any exception is reported and wrapped, and
     * endTransaction in finally then rolls back because setTransactionSuccessful was never
     * reached.
     */
    public synchronized void doInOneTx(IDoInTx doInTx) throws SqliteException {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        db.beginTransaction();
        try {
            doInTx.doInTx(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            actionWhenDBException(e);
            throw new SqliteException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike the other writers, this one never throws: empty SQL or a null database gives false
     * without touching the database, and an execution error is reported and also gives false.
     */
    public boolean excuteBySql(SQLiteDatabase db, String sql) {
        if (sql == null || sql.length() == 0 || db == null) {
            LogUtil.d(TAG, "the bind params is null or empty");
            return false;
        }
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            actionWhenDBException(e);
            e.printStackTrace();
            return false;
        }
    }

    public boolean excuteBySqlAndBeanInTx(final String strId, final Object bean) throws SqliteException {
        try {
            doInOneTx(new IDoInTx() {
                public void doInTx(SQLiteDatabase route) throws SqliteException {
                    DB.this.excuteBySqlAndBeanNoTx(route, strId, bean);
                }
            });
            return true;
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * The named SQL has its placeholders filled from the bean's properties, read through its
     * ClassInfo.
     */
    public boolean excuteBySqlAndBeanNoTx(SQLiteDatabase db, String strId, Object bean) throws SqliteException {
        try {
            if (bean == null) {
                LogUtil.d(TAG, "the bean is null ");
            }
            db.execSQL(SqlStatmentUtils.replaceSelectionArgsFromSql(SqlStatmentUtils.getSqlByName(context, strId), DbModelUtil.getPropMap(getClassInfo(bean.getClass()), bean)));
            return true;
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Returns true once the transaction has committed; a failure arrives as the SqliteException
     * thrown by doInOneTx.
     */
    public boolean excuteBySqlAndMapInTx(final String strId, final java.util.Map<String, Object> bindParams) throws SqliteException {
        doInOneTx(new IDoInTx() {
            public void doInTx(SQLiteDatabase route) throws SqliteException {
                DB.this.excuteBySqlAndMapNoTx(route, strId, bindParams);
            }
        });
        return true;
    }

    public boolean excuteBySqlAndMapNoTx(SQLiteDatabase db, String strId, java.util.Map<String, Object> bindParams) throws SqliteException {
        try {
            db.execSQL(SqlStatmentUtils.replaceSelectionArgsFromSql(SqlStatmentUtils.getSqlByName(context, strId), bindParams));
            return true;
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Builds a probe bean holding only the id, selects by example with it and returns the first
     * match; no match throws a SqliteException naming the id. Reflection failures while building
     * the probe are reported and wrapped.
     */
    public <T> T getBeanById(Class<T> clazz, long id) throws SqliteException {
        try {
            List<T> list = selectListByBean(createBeanSetId(clazz, id));
            if (list.size() > 0) {
                return list.get(0);
            }
            throw new SqliteException("此id[" + id + "]没有查询到结果");
        } catch (InstantiationException e) {
            e.printStackTrace();
            actionWhenDBException(e);
            throw new SqliteException(e);
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            actionWhenDBException(e2);
            throw new SqliteException(e2);
        } catch (Exception e3) {
            actionWhenDBException(e3);
            throw e3;
        }
    }

    /**
     * Returns the first row of the named query. The not-found exception thrown here is itself
     * caught below and wrapped in another SqliteException.
     */
    public <T> T getBeanByIds(String sqlName, Class<T> clazz, java.util.Map<String, Object> map) throws SqliteException {
        try {
            List<T> list = selectListByBindsParams(sqlName, clazz, map);
            if (list.size() > 0) {
                return list.get(0);
            }
            throw new SqliteException("此ids集合[" + map.toString() + "]没有查询到结果");
        } catch (Exception e) {
            e.printStackTrace();
            actionWhenDBException(e);
            throw new SqliteException(e);
        }
    }

    /**
     * Builds ClassInfo on first use, so later calls for the same class return the same instance.
     */
    public ClassInfo getClassInfo(Class<?> clazz) {
        ClassInfo tableInfo = mapSqlModel.get(clazz);
        if (tableInfo != null) {
            return tableInfo;
        }
        tableInfo = new ClassInfo(clazz);
        mapSqlModel.put(clazz, tableInfo);
        return tableInfo;
    }

    /**
     * The cursor is returned open and is not closed in this method, so closing it is left to the
     * caller. An empty or null map leaves the named SQL unchanged.
     */
    public Cursor getCursorByBindsParams(String sqlName, java.util.Map<String, Object> map) throws SqliteException {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql = SqlStatmentUtils.getSqlByName(context, sqlName);
            if (map != null && !map.isEmpty()) {
                sql = SqlStatmentUtils.replaceSelectionArgsFromSql(sql, map);
            }
            return rawQuery(db, sql, null);
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Runs raw SQL and returns each row as a map; a null tableInfo is allowed because
     * ListMapHandler is used. Empty SQL is rejected with a SqliteException.
     */
    public synchronized <T> ArrayList<T> queryBySql(String sql) throws SqliteException {
        try {
            if (sql == null || sql.length() == 0) {
                LogUtil.d(TAG, "the bind params is null or empty");
                throw new SqliteException("sql or classType is null");
            }
            return (ArrayList) loadResultSetByHandle(rawQuery(this.dbHelper.getReadableDatabase(), sql, null), new ArrayList().getClass(), null, new ListMapHandler());
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    public void saveInTx(final Object model) throws SqliteException {
        doInOneTx(new IDoInTx() {
            public void doInTx(SQLiteDatabase route) throws SqliteException {
                DB.this.saveNoTx(route, model);
            }
        });
    }

    /**
     * Delegates to DbModelUtil.saveOrUpdate, the same call that updateNoTx makes.
     */
    public void saveNoTx(SQLiteDatabase db, Object model) throws SqliteException {
        try {
            DbModelUtil.saveOrUpdate(db, getClassInfo(model.getClass()), model);
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * The table name comes from the class's ClassInfo; an empty name is rejected before any SQL is
     * run.
     */
    public <T> ArrayList<T> selectAll(Class<T> clazz) throws SqliteException {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            ClassInfo tableInfo = getClassInfo(clazz);
            if (TextUtils.isEmpty(tableInfo.mTableName)) {
                throw new SqliteException("此类(" + clazz.getName() + ")对应的表名为空！");
            }
            return (ArrayList) loadResultSetByHandle(rawQuery(db, "select * from " + tableInfo.mTableName, null), clazz, tableInfo, new ListBeanHandler());
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Query by example: only properties kept by getPropMapFilterDefalut go into the WHERE clause
     * built by appendWhereStatment.
     */
    public <T> ArrayList<T> selectListByBean(T bean) throws SqliteException {
        try {
            if (bean == null) {
                LogUtil.d(TAG, "the bean is null");
                throw new SqliteException("参数bean为null");
            }
            Class<?> clazz = bean.getClass();
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            ClassInfo tableInfo = getClassInfo(clazz);
            if (TextUtils.isEmpty(tableInfo.mTableName)) {
                throw new SqliteException("此类(" + clazz.getName() + ")对应的表名为空！");
            }
            java.util.Map<String, Object> map = DbModelUtil.getPropMapFilterDefalut(tableInfo, bean);
            StringBuffer whereSB = new StringBuffer("select * from " + tableInfo.mTableName);
            String sql = SqlStatmentUtils.appendWhereStatment(whereSB, map);
            return (ArrayList) loadResultSetByHandle(rawQuery(db, sql, null), clazz, tableInfo, new ListBeanHandler());
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * A Map subtype as the target class selects per-row maps with no ClassInfo; any other class is
     * mapped to beans through its ClassInfo.
     */
    public <T> ArrayList<T> selectListByBindsParams(String sqlName, Class<T> clazz, java.util.Map<String, Object> map) throws SqliteException {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql = SqlStatmentUtils.getSqlByName(context, sqlName);
            if (map != null && !map.isEmpty()) {
                sql = SqlStatmentUtils.replaceSelectionArgsFromSql(sql, map);
            }
            Cursor cursor = rawQuery(db, sql, null);
            if (ReflectionUtils.isSubclassOf(clazz, AbstractMap.class)) {
                return (ArrayList) loadResultSetByHandle(cursor, clazz, null, new ListMapHandler());
            }
            return (ArrayList) loadResultSetByHandle(cursor, clazz, getClassInfo(clazz), new ListBeanHandler());
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * Works like selectListByBindsParams but takes the SQL text itself instead of a statement
     * name, and is synchronized on this instance.
     */
    public synchronized <T> ArrayList<T> selectListByBindsParamsWithSqlString(Class<T> clazz, java.util.Map<String, Object> map, String sql) throws SqliteException {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql2 = sql;
            if (map != null && !map.isEmpty()) {
                sql2 = SqlStatmentUtils.replaceSelectionArgsFromSql(sql, map);
            }
            Cursor cursor = rawQuery(db, sql2, null);
            if (ReflectionUtils.isSubclassOf(clazz, AbstractMap.class)) {
                return (ArrayList) loadResultSetByHandle(cursor, clazz, null, new ListMapHandler());
            }
            return (ArrayList) loadResultSetByHandle(cursor, clazz, getClassInfo(clazz), new ListBeanHandler());
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * The bean's properties become the parameters of the named SQL, and rows are mapped to clazz,
     * which may differ from the bean's class.
     */
    public <T> ArrayList<T> selectListBySqlAndBean(String sql, Class<T> clazz, Object bean) throws SqliteException {
        try {
            if (bean == null) {
                LogUtil.d(TAG, "the bean is null");
                throw new SqliteException("参数bean为null");
            }
            return selectListByBindsParams(sql, clazz, DbModelUtil.getPropMap(getClassInfo(bean.getClass()), bean));
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    /**
     * The bean's properties are substituted into sqlContent, which is given directly; the work is
     * done by selectListByBindsParamsWithSqlString.
     */
    public synchronized <T> ArrayList<T> selectListBySqlAndBeanWithSqlString(Class<T> clazz, Object bean, String sqlContent) throws SqliteException {
        try {
            if (bean == null) {
                LogUtil.d(TAG, "the bean is null");
                throw new SqliteException("参数bean为null");
            }
            return selectListByBindsParamsWithSqlString(clazz, DbModelUtil.getPropMap(getClassInfo(bean.getClass()), bean), sqlContent);
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }

    public void updateInTx(final Object model) throws SqliteException {
        doInOneTx(new IDoInTx() {
            public void doInTx(SQLiteDatabase route) throws SqliteException {
                DB.this.updateNoTx(route, model);
            }
        });
    }

    /**
     * Uses the same saveOrUpdate as saveNoTx, so updating and saving behave the same here.
     */
    public void updateNoTx(SQLiteDatabase db, Object model) throws SqliteException {
        try {
            DbModelUtil.saveOrUpdate(db, getClassInfo(model.getClass()), model);
        } catch (Exception e) {
            actionWhenDBException(e);
            throw e;
        }
    }
}
