/*
 * Reads and writes Message objects as rows of a 24-column SQLite table, building on the greenDAO
 * AbstractDao base class. Four places describe the same column order and must change together when
 * a field is added or moved: the Properties ordinals, the column list in createTable, the 1-based
 * parameter numbers in both bindValues overloads, and the cursor offsets in readEntity. On a
 * write, bindValues fills the statement, and updateKeyAfterInsert then copies the row id SQLite
 * assigned back into the entity. On a read, readEntity and readKey turn cursor columns back into
 * fields. getKey and hasKey report whether an entity already has that row id.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.Message;

/**
 * greenDAO mapping of Message to table MESSAGE.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable, since those strings
     * do not use this constant.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Each ordinal is the field's position in the shared column order. That is its column position
     * in createTable and its cursor offset in readEntity, and it is one less than its bind
     * parameter number. For example, BizType has ordinal 8, is bound as parameter 9 and is read
     * from offset + 8.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and it maps to the column _id. Its Long type lets
         * a message that has not been inserted yet carry a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ConversationID = new Property(2, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property LocalID = new Property(3, String.class, "localID", false, "LOCAL_ID");
        public final static Property MessageID = new Property(4, String.class, "messageID", false, "MESSAGE_ID");
        public final static Property MsgFrom = new Property(5, String.class, "msgFrom", false, "MSG_FROM");
        public final static Property MsgTo = new Property(6, String.class, "msgTo", false, "MSG_TO");
        public final static Property MsgType = new Property(7, String.class, "msgType", false, "MSG_TYPE");
        /**
         * BizType through IoType are primitives backed by NOT NULL columns. They are always bound
         * and read without a null check, while the String properties around them may be null.
         */
        public final static Property BizType = new Property(8, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property Timestamp = new Property(9, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property IsRead = new Property(10, int.class, "isRead", false, "IS_READ");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property IoType = new Property(12, int.class, "ioType", false, "IO_TYPE");
        public final static Property MsgBody = new Property(13, String.class, "msgBody", false, "MSG_BODY");
        public final static Property Subject = new Property(14, String.class, "subject", false, "SUBJECT");
        public final static Property ThreadID = new Property(15, String.class, "threadID", false, "THREAD_ID");
        public final static Property MediaOriginPath = new Property(16, String.class, "mediaOriginPath", false, "MEDIA_ORIGIN_PATH");
        public final static Property MediaThumbPath = new Property(17, String.class, "mediaThumbPath", false, "MEDIA_THUMB_PATH");
        /**
         * Thumbnail width and height are kept as String in TEXT columns, so they can be null and
         * this class never parses them as numbers.
         */
        public final static Property MediaThumbWidth = new Property(18, String.class, "mediaThumbWidth", false, "MEDIA_THUMB_WIDTH");
        public final static Property MediaThumbHeight = new Property(19, String.class, "mediaThumbHeight", false, "MEDIA_THUMB_HEIGHT");
        public final static Property NeedSync = new Property(20, int.class, "needSync", false, "NEED_SYNC");
        public final static Property DelFlag = new Property(21, int.class, "delFlag", false, "DEL_FLAG");
        public final static Property ReceiptStatus = new Property(22, int.class, "receiptStatus", false, "RECEIPT_STATUS");
        public final static Property ReceiptTime = new Property(23, long.class, "receiptTime", false, "RECEIPT_TIME");
    }

    /**
     * Takes only the DaoConfig and passes it to the base class, with no DaoSession.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the owning DaoSession to the base class along with the config.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement does nothing when MESSAGE already exists; with false,
     * SQLite raises an error for an existing table. Because _id is INTEGER PRIMARY KEY
     * AUTOINCREMENT, inserting a NULL id yields a new row id that is not reused from deleted rows.
     * Every primitive field becomes a NOT NULL INTEGER column.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT ," +
                "\"CONVERSATION_ID\" TEXT ," +
                "\"LOCAL_ID\" TEXT ," +
                "\"MESSAGE_ID\" TEXT ," +
                "\"MSG_FROM\" TEXT ," +
                "\"MSG_TO\" TEXT ," +
                "\"MSG_TYPE\" TEXT ," +
                "\"BIZ_TYPE\" INTEGER NOT NULL ," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"IS_READ\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"IO_TYPE\" INTEGER NOT NULL ," +
                "\"MSG_BODY\" TEXT ," +
                "\"SUBJECT\" TEXT ," +
                "\"THREAD_ID\" TEXT ," +
                "\"MEDIA_ORIGIN_PATH\" TEXT ," +
                "\"MEDIA_THUMB_PATH\" TEXT ," +
                "\"MEDIA_THUMB_WIDTH\" TEXT ," +
                "\"MEDIA_THUMB_HEIGHT\" TEXT ," +
                "\"NEED_SYNC\" INTEGER NOT NULL ," +
                "\"DEL_FLAG\" INTEGER NOT NULL ," +
                "\"RECEIPT_STATUS\" INTEGER NOT NULL ," +
                "\"RECEIPT_TIME\" INTEGER NOT NULL);");
    }

    /**
     * Removes the table and every row in it; with ifExists false, dropping a missing table raises
     * an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    /**
     * Fills an insert or update statement through greenDAO's DatabaseStatement abstraction. The
     * overload below does the same for a raw SQLiteStatement, and the two must stay identical
     * field for field because both write the same table.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing resets every parameter to NULL first. A null id or null String field is simply
        // skipped below, so without this reset a reused statement would keep the value bound for
        // the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which makes SQLite assign the next row id on insert.
        // A non-null id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(3, conversationID);
        }
        String localID = entity.getLocalID();
        if (localID != null) {
            stmt.bindString(4, localID);
        }
        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(5, messageID);
        }
        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(6, msgFrom);
        }
        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(7, msgTo);
        }
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(8, msgType);
        }
        // Primitive getters cannot return null, so these five are always bound. An int widens to
        // long here, so a bizType of 3 is bound as 3L in parameter 9.
        stmt.bindLong(9, entity.getBizType());
        stmt.bindLong(10, entity.getTimestamp());
        stmt.bindLong(11, entity.getIsRead());
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getIoType());
        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(14, msgBody);
        }
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(15, subject);
        }
        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(16, threadID);
        }
        String mediaOriginPath = entity.getMediaOriginPath();
        if (mediaOriginPath != null) {
            stmt.bindString(17, mediaOriginPath);
        }
        String mediaThumbPath = entity.getMediaThumbPath();
        if (mediaThumbPath != null) {
            stmt.bindString(18, mediaThumbPath);
        }
        String mediaThumbWidth = entity.getMediaThumbWidth();
        if (mediaThumbWidth != null) {
            stmt.bindString(19, mediaThumbWidth);
        }
        String mediaThumbHeight = entity.getMediaThumbHeight();
        if (mediaThumbHeight != null) {
            stmt.bindString(20, mediaThumbHeight);
        }
        // Like the earlier primitives, these four always carry a value, matching the NOT NULL
        // columns at parameters 21 to 24.
        stmt.bindLong(21, entity.getNeedSync());
        stmt.bindLong(22, entity.getDelFlag());
        stmt.bindLong(23, entity.getReceiptStatus());
        stmt.bindLong(24, entity.getReceiptTime());
    }

    /**
     * Same mapping as the DatabaseStatement overload, for a raw Android SQLiteStatement. Parameter
     * numbers and null checks must match it exactly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Needed here for the same reason: skipped null fields must end up NULL rather than keep
        // an earlier binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(3, conversationID);
        }
        String localID = entity.getLocalID();
        if (localID != null) {
            stmt.bindString(4, localID);
        }
        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(5, messageID);
        }
        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(6, msgFrom);
        }
        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(7, msgTo);
        }
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(8, msgType);
        }
        stmt.bindLong(9, entity.getBizType());
        stmt.bindLong(10, entity.getTimestamp());
        stmt.bindLong(11, entity.getIsRead());
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getIoType());
        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(14, msgBody);
        }
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(15, subject);
        }
        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(16, threadID);
        }
        String mediaOriginPath = entity.getMediaOriginPath();
        if (mediaOriginPath != null) {
            stmt.bindString(17, mediaOriginPath);
        }
        String mediaThumbPath = entity.getMediaThumbPath();
        if (mediaThumbPath != null) {
            stmt.bindString(18, mediaThumbPath);
        }
        String mediaThumbWidth = entity.getMediaThumbWidth();
        if (mediaThumbWidth != null) {
            stmt.bindString(19, mediaThumbWidth);
        }
        String mediaThumbHeight = entity.getMediaThumbHeight();
        if (mediaThumbHeight != null) {
            stmt.bindString(20, mediaThumbHeight);
        }
        stmt.bindLong(21, entity.getNeedSync());
        stmt.bindLong(22, entity.getDelFlag());
        stmt.bindLong(23, entity.getReceiptStatus());
        stmt.bindLong(24, entity.getReceiptTime());
    }

    /**
     * Runs after an insert with the row id SQLite assigned. Writing it into the entity gives it a
     * key, so hasKey then returns true and getKey returns that id. For example, inserting a
     * message with a null id into a newly created table gives rowId 1, and getId then returns 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted, so the result
     * alone cannot tell those two cases apart.
     */
    @Override
    public Long getKey(Message entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Unlike getKey, this dereferences the entity directly, so the argument must not be null. It
     * returns true once the entity carries a row id.
     */
    @Override
    public boolean hasKey(Message entity) {
        return entity.getId() != null;
    }

    /**
     * The answer is fixed and never looks at the entity, so the base class handles every Message
     * the same way here.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates an empty Message with its no-argument constructor and fills it through the
     * three-argument overload, so the column-to-field mapping exists only once.
     */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Reads 24 consecutive columns starting at offset, so a Message can be read even when its
     * columns do not begin at cursor position 0. Every field is overwritten, so an entity passed
     * in keeps nothing of its previous state.
     */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Nullable columns are checked with isNull first, so SQL NULL becomes a Java null instead
        // of a converted value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConversationID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessageID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgTo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The primitive columns skip the isNull check and rely on the NOT NULL constraints from
        // createTable.
        entity.setBizType(cursor.getInt(offset + 8));
        // Timestamp is read with getLong because it is a long field; ReceiptTime at offset + 23 is
        // the only other long, and the remaining primitives use getInt.
        entity.setTimestamp(cursor.getLong(offset + 9));
        entity.setIsRead(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setIoType(cursor.getInt(offset + 12));
        entity.setMsgBody(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSubject(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThreadID(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMediaOriginPath(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMediaThumbPath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMediaThumbWidth(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMediaThumbHeight(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNeedSync(cursor.getInt(offset + 20));
        entity.setDelFlag(cursor.getInt(offset + 21));
        entity.setReceiptStatus(cursor.getInt(offset + 22));
        entity.setReceiptTime(cursor.getLong(offset + 23));
    }

    /**
     * Reads only the primary key at offset, without building an entity, and returns null when that
     * column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
