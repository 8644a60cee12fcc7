/*
 * Adapts an Android SQLiteDatabase to greenDAO's Database interface by keeping its own reference
 * to the delegate and forwarding each overridden call to it. Compiled statements are wrapped in
 * greenDAO's StandardDatabaseStatement. Each of the three SQL execution paths creates a
 * DatabaseMonitor, starts it only when reporting is enabled and calls end afterwards. None of them
 * calls reportElapsedTime, so nothing is logged from here.
 */
package com.ctrip.ibu.localization.dbcore;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

public class IBUStandardDatabase extends StandardDatabase {

    /**
     * This is the same object handed to the superclass; every override in this class uses this
     * copy.
     */
    private SQLiteDatabase sqliteDatabase = null;

    public IBUStandardDatabase(SQLiteDatabase delegate) {
        super(delegate);
        sqliteDatabase =delegate;
    }
    @Override
    public SQLiteDatabase getSQLiteDatabase() {
        return sqliteDatabase;
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return sqliteDatabase.isDbLockedByCurrentThread();
    }

    @Override
    public void beginTransaction() {
        sqliteDatabase.beginTransaction();
    }

    @Override
    public void close() {
        sqliteDatabase.close();
    }

    @Override
    public boolean inTransaction() {
        return sqliteDatabase.inTransaction();
    }

    @Override
    public void endTransaction() {
        sqliteDatabase.endTransaction();
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        // Wrapping lets greenDAO code work with its own statement type while the compiled
        // statement stays bound to this delegate.
        return new StandardDatabaseStatement(sqliteDatabase.compileStatement(sql));
    }

    @Override
    public Object getRawDatabase() {
        return sqliteDatabase;
    }

    @Override
    public void setTransactionSuccessful() {
        sqliteDatabase.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        DatabaseMonitor monitor = DatabaseMonitor.newWithArgs(sql, null);
        monitor.startIfEnabled();
        sqliteDatabase.execSQL(sql);
        monitor.end();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        DatabaseMonitor monitor = DatabaseMonitor.newWithArgs(sql, bindArgs);
        monitor.startIfEnabled();
        sqliteDatabase.execSQL(sql, bindArgs);
        monitor.end();
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // String[] arguments are passed where Object[] is expected, which Java's array covariance
        // permits.
        DatabaseMonitor monitor = DatabaseMonitor.newWithArgs(sql, selectionArgs);
        monitor.startIfEnabled();
        Cursor cursor = sqliteDatabase.rawQuery(sql, selectionArgs);
        // The monitor ends as soon as the cursor is returned, before the caller has read any rows.
        monitor.end();
        return cursor;
    }
}
