package android.bookingcar.ctrip.driver.foundation.db;

import android.content.Context;

import ctrip.android.basebusiness.db.CommonDataBaseHandler;
import ctrip.business.orm.DbManage;

public class DBManager {

    public static void initCommonDatabase(Context context)
    {
        // The name matches CommonDataBaseHandler.KCommonDBName, which copy and delete use
        // regardless of this argument.
        CommonDataBaseHandler dataBaseHandler = new CommonDataBaseHandler(DbManage.DBType.DB_Common, "ctrip_common.db");
        // The boolean result is discarded; a failed copy is not reported here.
        dataBaseHandler.upgradeDatabase(context);
    }
}
