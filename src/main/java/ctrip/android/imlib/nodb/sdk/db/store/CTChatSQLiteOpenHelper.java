/*
 * Upgrades the chat database. On a version change the helper passes each DAO class it manages to
 * CTChatMigrationHelper.migrate, then makes sure a unique index exists on the MESSAGE table. The
 * index step runs after migration, so it applies to the table as migration leaves it. Because the
 * statement uses IF NOT EXISTS, running it on every upgrade does no harm when the index is already
 * there.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ctrip.android.imlib.nodb.sdk.db.dao.ContactInfoDao;
import ctrip.android.imlib.nodb.sdk.db.dao.ConversationDao;
import ctrip.android.imlib.nodb.sdk.db.dao.DaoMaster;
import ctrip.android.imlib.nodb.sdk.db.dao.GroupInfoDao;
import ctrip.android.imlib.nodb.sdk.db.dao.GroupMemberDao;
import ctrip.android.imlib.nodb.sdk.db.dao.MessageDao;
import ctrip.android.imlib.nodb.sdk.db.dao.SyncFlagDao;
import ctrip.android.imlib.nodb.sdk.db.dao.ThreadDao;
import ctrip.android.imlib.nodb.sdk.db.dao.UserInfoDao;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;

public class CTChatSQLiteOpenHelper extends DaoMaster.OpenHelper {

    private static IMLogger logger = IMLogger.getLogger(CTChatSQLiteOpenHelper.class);

    public CTChatSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * oldVersion and newVersion are never read, so every upgrade runs the same migration and index
     * steps whatever versions are involved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CTChatMigrationHelper.migrate(db, ConversationDao.class, GroupInfoDao.class, GroupMemberDao.class,
                MessageDao.class, ThreadDao.class, UserInfoDao.class, SyncFlagDao.class,
                ContactInfoDao.class);

        //Create database index...
        createDatabaseIndex(db);
    }

    /**
     * Builds CREATE UNIQUE INDEX IF NOT EXISTS message_index on MESSAGE over the conversation id,
     * message id and timestamp columns, taking the column names from MessageDao. Because the index
     * is unique, SQLite refuses to build it if existing rows already share a triple. That
     * SQLException is caught and logged, so the upgrade finishes without the index.
     */
    private void createDatabaseIndex(SQLiteDatabase db) {
        StringBuilder msgColumnIndex = new StringBuilder();
        msgColumnIndex.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        msgColumnIndex.append("message_index");
        msgColumnIndex.append(" on ").append("MESSAGE");
        msgColumnIndex.append(" (").append(MessageDao.Properties.ConversationID.columnName).append(",");
        msgColumnIndex.append(MessageDao.Properties.MessageID.columnName).append(",");
        msgColumnIndex.append(MessageDao.Properties.Timestamp.columnName).append(")");
        String msgIndexSql = msgColumnIndex.toString();
        logger.d("message index sql = " + msgIndexSql);
        try {
            db.execSQL(msgIndexSql);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            logger.d("create message index exception & msg = " + msgIndexSql);
        }
    }
}
