/*
 * Gives record subclasses the read and write DaoSession, fetched from the DatabaseManager
 * singleton on each call instead of held in a field.
 */
package com.ctrip.implus.lib.database.record;

import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.database.model.DaoSession;

public class BaseRecord {

    protected DaoSession getReadSession() {
        return DatabaseManager.getInstance().getReadDaoSession();
    }

    protected DaoSession getWriteSession() {
        return DatabaseManager.getInstance().getWriteDaoSession();
    }
}
