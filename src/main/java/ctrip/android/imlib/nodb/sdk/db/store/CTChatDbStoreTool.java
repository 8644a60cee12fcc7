/*
 * Gives subclasses access to the CTChatDbStore singleton by forwarding each call to it, so they
 * reach the current helper, sessions, read Handler and user id; the two session getters throw a
 * RuntimeException while the store has no helper.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.os.Handler;

import ctrip.android.imlib.nodb.sdk.db.dao.DaoSession;

public class CTChatDbStoreTool {

    public CTChatSQLiteOpenHelper getOpenHelper() {
        return CTChatDbStore.instance().getOpenHelper();
    }

    public DaoSession getOpenReadableDb() {
        return CTChatDbStore.instance().openReadableDb();
    }

    public DaoSession getOpenWritableDb() {
        return CTChatDbStore.instance().openWritableDb();
    }

    public Handler getReadDbHandler() {
        return CTChatDbStore.instance().getReadDbHandler();
    }

    public String getUserId() {
        return CTChatDbStore.instance().getLoginUserId();
    }
}
