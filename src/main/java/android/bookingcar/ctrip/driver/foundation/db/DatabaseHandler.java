package android.bookingcar.ctrip.driver.foundation.db;

import android.content.Context;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.DbManage.DBType;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;

/**
 * Framework class to manage database configuration and initialization.
 */
public abstract class DatabaseHandler {

    /**
     * Not assigned anywhere in this class.
     */
    public static File databaseDir;

    public static final String DATABASES_DIR = "databases";

    private String databaseName;
    private DBType dbType;

    /**
     * Registers the type-to-name pairing with DbManage as part of construction.
     */
    public DatabaseHandler(DBType dbType, String databaseName) {

        this.databaseName = databaseName;
        this.dbType = dbType;

        DbManage.configDB(dbType, databaseName);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * get type related to database;
     *
     * @return dbType
     */
    public DBType getDbType() {
        return dbType;
    }

    /**
     * Returns null here; it is static, so subclasses cannot override it.
     */
    public static DB getDatabase(Context context) {
        return null;
    };

    /**
     * check if default database has been created in current application;
     *
     * @return {@code true} if default database has been created; <br>
     *         {@code false} otherwise
     */
    public boolean isDefaultDatabaseCreated() {
        // Checks the app's database path for this handler's name; no file is opened.
        File dbFile = FoundationContextHolder.getApplication().getDatabasePath(databaseName);
        return dbFile != null && dbFile.exists();
    }

    /**
     * check if the database with provided name has been created in current application;
     *
     * @return {@code true} if the database has been created; <br>
     *         {@code false} otherwise
     */
    public boolean isDatabaseCreated(String name) {
        File dbFile = FoundationContextHolder.getApplication().getDatabasePath(name);
        return dbFile != null && dbFile.exists();
    }

    /**
     * check if provided databases have been created in current application;
     *
     * @param databaseNames
     *            database names
     * @return {@code true} if databases have been created; <br>
     *         {@code false} otherwise
     */
    public boolean areDatabasesCreated(String[] databaseNames) {
        boolean result = true;

        // Stops at the first missing database; an empty array returns true.
        for (int i = 0; i < databaseNames.length; i++) {
            File dbFile = FoundationContextHolder.getApplication().getDatabasePath(databaseNames[i]);
            if (dbFile != null && dbFile.exists()) {
                result = true;
            } else {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Constructor to be called when support multiple database in application;
     *
     * @param dbTypes
     * @param databaseNames
     */
    public DatabaseHandler(DBType[] dbTypes, String[] databaseNames) {
        // When the array lengths differ nothing is configured, and the instance fields stay null.
        if (dbTypes.length == databaseNames.length) {
            for (int i = 0; i < databaseNames.length; i++) {
                DbManage.configDB(dbTypes[i], databaseNames[i]);
            }
        }
    }

    /** database initialized preparation */
    public boolean prepare(Context context) {
        return true;
    }

    /** database initialization */
    public boolean initialize(Context context) {
        return true;
    };
}
