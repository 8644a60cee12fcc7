/*
 * Reads and writes the h5_history table in the common database through DbManage, recording
 * downloaded packages per product. Writes go through executeSqlWithBooleanResult, which runs one
 * SQL string in a transaction and turns any exception into false plus a logged metric. Reads
 * return an empty list or null instead of throwing.
 */
package ctrip.android.pkg;

import android.database.sqlite.SQLiteDatabase;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PackageDBUtil {
    public static boolean deleteH5History() {
        // Clears every row of h5_history. The result is true only when the transaction finished
        // without an exception.
        boolean executeSqlWithBooleanResult = executeSqlWithBooleanResult("delete from h5_history;");
        return executeSqlWithBooleanResult;
    }

    private static boolean executeSqlWithBooleanResult(final String sql) {
        // A null or empty statement returns false without touching the database.
        if (StringUtil.emptyOrNull(sql)) {
            return false;
        }
        // The callback captures the statement, and doInOneTx runs it inside the transaction that
        // DbManage opens.
        DB.IDoInTx iDoInTx = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase sQLiteDatabase) throws SqliteException {
                DbManage.getInstance(DbManage.DBType.DB_Common).excuteBySql(sQLiteDatabase, sql);
            }
        };
        boolean success = false;
        try {
            DbManage.getInstance(DbManage.DBType.DB_Common).doInOneTx(iDoInTx);
            // Reached only when doInOneTx returns normally.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap hashMap = new HashMap();
            hashMap.put("errMsg", e.getMessage());
            UBTLogUtil.logMetric("o_pkg_execute_sql_fail", 1, hashMap);
        }
        return success;
    }

    public static ArrayList<PackageModel> getAllDownloadedHistoryModelList() {
        ArrayList<PackageModel> arrayList = new ArrayList<>();
        try {
            // Each row map from queryBySql becomes one PackageModel. A failed query yields an
            // empty list, not null.
            ArrayList queryBySql = DbManage.getInstance(DbManage.DBType.DB_Common).queryBySql("select pkgURL,productName, pkgType, pkgId from h5_history");
            if (queryBySql != null) {
                Iterator it = queryBySql.iterator();
                while (it.hasNext()) {
                    arrayList.add(new PackageModel((HashMap<String, String>) it.next()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public static PackageModel getLastDownloadPackageModelForProduct(String productCode) {
        if (StringUtil.emptyOrNull(productCode)) {
            return null;
        }
        // The product code goes through escapeSql before being placed inside the quoted literal.
        String sql = "select pkgURL,pkgId,pkgType from h5_history where productName='" + StringUtil.escapeSql(productCode) + "'";
        try {
            ArrayList queryBySql = DbManage.getInstance(DbManage.DBType.DB_Common).queryBySql(sql);
            if (queryBySql != null && queryBySql.size() > 0) {
                Iterator it = queryBySql.iterator();
                // Only the first row is used. productCode is set from the argument because the
                // query does not select productName.
                if (it.hasNext()) {
                    HashMap hashMap = (HashMap) it.next();
                    PackageModel packageModel = new PackageModel((HashMap<String, String>) hashMap);
                    packageModel.productCode = productCode;
                    return packageModel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean saveDownloadedHybridPackageModel(PackageModel packageModel) {
        if (packageModel == null) {
            return false;
        }
        // In SQLite, replace into overwrites a row that clashes with a unique or primary key. So
        // if productName is such a key, each product keeps one row.
        boolean executeSqlWithBooleanResult = executeSqlWithBooleanResult("replace into h5_history(productName, pkgURL, pkgType, pkgId) values('" + escapeValue(packageModel.productCode) + "','" + escapeValue(packageModel.pkgURL) + "','" + escapeValue(packageModel.packageType) + "','" + escapeValue(packageModel.getPkgId()) + "')");
        return executeSqlWithBooleanResult;
    }

    // Escapes a value for use inside a quoted SQL literal; null becomes the text "null".
    private static String escapeValue(Object value) {
        return StringUtil.escapeSql(String.valueOf(value));
    }
}
