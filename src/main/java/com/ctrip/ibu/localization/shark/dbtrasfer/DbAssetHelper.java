/*
 * Builds the asset path of a bundled database by placing its name under the "storage" asset
 * folder.
 */
package com.ctrip.ibu.localization.shark.dbtrasfer;

import java.io.File;

public class DbAssetHelper {
    private static final String DB_PREFIX = "storage";

    public static String getDbAssetsPath(String dbName) {
        // With "/" as separator, "a.db" becomes "storage/a.db".
        String assertPath = String.format("%s%s%s", DB_PREFIX, File.separator, dbName);
        return assertPath;
    }
}
