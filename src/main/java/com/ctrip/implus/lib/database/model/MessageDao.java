/*
 * Maps Message objects to and from the SQLite table message through greenDAO's AbstractDao, using
 * the Long _id column as key. Properties, createTable, both bindValues overloads and both
 * readEntity overloads all follow one column order, from 0 for _id to 26 for EXTRA_STR_3. A column
 * that is added or moved must therefore be changed in every one of them together. On insert,
 * AbstractDao binds the entity with bindValues, runs the statement and hands the new row id to
 * updateKeyAfterInsert, which stores it in the entity. On load it turns cursor rows into entities
 * with readKey and readEntity. createTable must have run before any other method touches the
 * table.
 */
package com.ctrip.implus.lib.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "message".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Must match the quoted table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "message";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries, in order, the ordinal, the Java type, the property name, a
         * primary-key flag and the SQL column name. The ordinal is the cursor column index
         * relative to the read offset and is one less than the statement bind index; Id is the
         * only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Local_id = new Property(1, String.class, "local_id", false, "LOCAL_ID");
        public final static Property Msg_id = new Property(2, String.class, "msg_id", false, "MSG_ID");
        public final static Property Conversation_id = new Property(3, String.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Conversation_type = new Property(4, Integer.class, "conversation_type", false, "CONVERSATION_TYPE");
        public final static Property Msg_type = new Property(5, Integer.class, "msg_type", false, "MSG_TYPE");
        public final static Property Biz_type = new Property(6, String.class, "biz_type", false, "BIZ_TYPE");
        public final static Property Msg_from = new Property(7, String.class, "msg_from", false, "MSG_FROM");
        public final static Property Msg_to = new Property(8, String.class, "msg_to", false, "MSG_TO");
        public final static Property Msg_time = new Property(9, Long.class, "msg_time", false, "MSG_TIME");
        public final static Property Direction = new Property(10, Integer.class, "direction", false, "DIRECTION");
        public final static Property Send_status = new Property(11, Integer.class, "send_status", false, "SEND_STATUS");
        public final static Property Read_status = new Property(12, Integer.class, "read_status", false, "READ_STATUS");
        public final static Property Play_status = new Property(13, Integer.class, "play_status", false, "PLAY_STATUS");
        public final static Property Receipt_status = new Property(14, Integer.class, "receipt_status", false, "RECEIPT_STATUS");
        public final static Property Receipt_time = new Property(15, Long.class, "receipt_time", false, "RECEIPT_TIME");
        public final static Property Content = new Property(16, String.class, "content", false, "CONTENT");
        public final static Property Extra_content = new Property(17, String.class, "extra_content", false, "EXTRA_CONTENT");
        public final static Property Thread_id = new Property(18, String.class, "thread_id", false, "THREAD_ID");
        /**
         * Backs Message.deleteFlag even though the names differ; filter on this property to query
         * by that flag.
         */
        public final static Property Is_delete = new Property(19, Integer.class, "is_delete", false, "IS_DELETE");
        public final static Property Description = new Property(20, String.class, "description", false, "DESCRIPTION");
        public final static Property Extra_int_1 = new Property(21, Integer.class, "extra_int_1", false, "EXTRA_INT_1");
        public final static Property Extra_int_2 = new Property(22, Integer.class, "extra_int_2", false, "EXTRA_INT_2");
        public final static Property Extra_int_3 = new Property(23, Integer.class, "extra_int_3", false, "EXTRA_INT_3");
        public final static Property Extra_str_1 = new Property(24, String.class, "extra_str_1", false, "EXTRA_STR_1");
        public final static Property Extra_str_2 = new Property(25, String.class, "extra_str_2", false, "EXTRA_STR_2");
        /**
         * Ordinal 26 is the last column, so each bound row has 27 parameters and each read row 27
         * cursor columns.
         */
        public final static Property Extra_str_3 = new Property(26, String.class, "extra_str_3", false, "EXTRA_STR_3");
    }


    /**
     * Builds the DAO without a session.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with a DaoSession attached, passing both on to AbstractDao.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "message" and does
        // nothing when the table already exists; with false, SQLite reports an error if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only LOCAL_ID and MSG_ID are NOT NULL, which is why those two are bound and read without
        // null checks. AUTOINCREMENT on _id stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"message\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_ID\" TEXT NOT NULL ," + // 1: local_id
                "\"MSG_ID\" TEXT NOT NULL ," + // 2: msg_id
                "\"CONVERSATION_ID\" TEXT," + // 3: conversation_id
                "\"CONVERSATION_TYPE\" INTEGER," + // 4: conversation_type
                "\"MSG_TYPE\" INTEGER," + // 5: msg_type
                "\"BIZ_TYPE\" TEXT," + // 6: biz_type
                "\"MSG_FROM\" TEXT," + // 7: msg_from
                "\"MSG_TO\" TEXT," + // 8: msg_to
                "\"MSG_TIME\" INTEGER," + // 9: msg_time
                "\"DIRECTION\" INTEGER," + // 10: direction
                "\"SEND_STATUS\" INTEGER," + // 11: send_status
                "\"READ_STATUS\" INTEGER," + // 12: read_status
                "\"PLAY_STATUS\" INTEGER," + // 13: play_status
                "\"RECEIPT_STATUS\" INTEGER," + // 14: receipt_status
                "\"RECEIPT_TIME\" INTEGER," + // 15: receipt_time
                "\"CONTENT\" TEXT," + // 16: content
                "\"EXTRA_CONTENT\" TEXT," + // 17: extra_content
                "\"THREAD_ID\" TEXT," + // 18: thread_id
                "\"IS_DELETE\" INTEGER," + // 19: is_delete
                "\"DESCRIPTION\" TEXT," + // 20: description
                "\"EXTRA_INT_1\" INTEGER," + // 21: extra_int_1
                "\"EXTRA_INT_2\" INTEGER," + // 22: extra_int_2
                "\"EXTRA_INT_3\" INTEGER," + // 23: extra_int_3
                "\"EXTRA_STR_1\" TEXT," + // 24: extra_str_1
                "\"EXTRA_STR_2\" TEXT," + // 25: extra_str_2
                "\"EXTRA_STR_3\" TEXT);"); // 26: extra_str_3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this becomes DROP TABLE "message", which fails when the table is
        // missing; either way all stored messages are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message\"";
        db.execSQL(sql);
    }

    /**
     * Fills an Android SQLiteStatement with the entity's values. Parameter n holds column n-1, so
     * it must stay in step with the DatabaseStatement overload below and with the column order in
     * createTable.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement may be reused for many rows. Clearing first makes every parameter that is
        // skipped below bind as NULL instead of keeping the value left from the previous entity.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 as NULL, and SQLite then assigns a new rowid to the
        // INTEGER PRIMARY KEY column.
        Long key = entity.getKey();
        if (key != null) {
            stmt.bindLong(1, key);
        }
        // Parameters 2 and 3 are bound with no null check, so localId and msgId must be non-null.
        // Android's bindString throws IllegalArgumentException for a null value, and the columns
        // are NOT NULL anyway.
        stmt.bindString(2, entity.getLocalId());
        stmt.bindString(3, entity.getMsgId());
 
        // Each optional field follows the same pattern: bind only when non-null and otherwise rely
        // on clearBindings to leave NULL.
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(4, conversationId);
        }
 
        // Integer values are widened to long for bindLong; SQLite stores them as INTEGER.
        Integer conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(5, conversationType);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(6, msgType);
        }
 
        String bizType = entity.getBizType();
        if (bizType != null) {
            stmt.bindString(7, bizType);
        }
 
        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(8, msgFrom);
        }
 
        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(9, msgTo);
        }
 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(10, msgTime);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(11, direction);
        }
 
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(12, sendStatus);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(13, readStatus);
        }
 
        Integer playStatus = entity.getPlayStatus();
        if (playStatus != null) {
            stmt.bindLong(14, playStatus);
        }
 
        Integer receiptStatus = entity.getReceiptStatus();
        if (receiptStatus != null) {
            stmt.bindLong(15, receiptStatus);
        }
 
        Long receiptTime = entity.getReceiptTime();
        if (receiptTime != null) {
            stmt.bindLong(16, receiptTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(17, content);
        }
 
        String extraContent = entity.getExtraContent();
        if (extraContent != null) {
            stmt.bindString(18, extraContent);
        }
 
        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(19, threadId);
        }
 
        // deleteFlag goes to parameter 20, which is the IS_DELETE column at ordinal 19.
        Integer is_delete = entity.getDeleteFlag();
        if (is_delete != null) {
            stmt.bindLong(20, is_delete);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        Integer extraInt1 = entity.getExtraInt1();
        if (extraInt1 != null) {
            stmt.bindLong(22, extraInt1);
        }
 
        Integer extraInt2 = entity.getExtraInt2();
        if (extraInt2 != null) {
            stmt.bindLong(23, extraInt2);
        }
 
        Integer extraInt3 = entity.getExtraInt3();
        if (extraInt3 != null) {
            stmt.bindLong(24, extraInt3);
        }
 
        String extraStr1 = entity.getExtraStr1();
        if (extraStr1 != null) {
            stmt.bindString(25, extraStr1);
        }
 
        String extraStr2 = entity.getExtraStr2();
        if (extraStr2 != null) {
            stmt.bindString(26, extraStr2);
        }
 
        // The last field binds at parameter 27, matching Extra_str_3 at ordinal 26.
        String extraStr3 = entity.getExtraStr3();
        if (extraStr3 != null) {
            stmt.bindString(27, extraStr3);
        }
    }

    /**
     * Same binding for greenDAO's DatabaseStatement wrapper, used when AbstractDao works through
     * its Database abstraction. It must mirror the SQLiteStatement overload line for line, or rows
     * would be written differently depending on which path runs.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        stmt.clearBindings();
 
        Long key = entity.getKey();
        if (key != null) {
            stmt.bindLong(1, key);
        }
        // The same non-null requirement for localId and msgId applies here, because both columns
        // are NOT NULL.
        stmt.bindString(2, entity.getLocalId());
        stmt.bindString(3, entity.getMsgId());
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(4, conversationId);
        }
 
        Integer conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(5, conversationType);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(6, msgType);
        }
 
        String bizType = entity.getBizType();
        if (bizType != null) {
            stmt.bindString(7, bizType);
        }
 
        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(8, msgFrom);
        }
 
        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(9, msgTo);
        }
 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(10, msgTime);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(11, direction);
        }
 
        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(12, sendStatus);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(13, readStatus);
        }
 
        Integer playStatus = entity.getPlayStatus();
        if (playStatus != null) {
            stmt.bindLong(14, playStatus);
        }
 
        Integer receiptStatus = entity.getReceiptStatus();
        if (receiptStatus != null) {
            stmt.bindLong(15, receiptStatus);
        }
 
        Long receiptTime = entity.getReceiptTime();
        if (receiptTime != null) {
            stmt.bindLong(16, receiptTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(17, content);
        }
 
        String extraContent = entity.getExtraContent();
        if (extraContent != null) {
            stmt.bindString(18, extraContent);
        }
 
        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(19, threadId);
        }
 
        Integer is_delete = entity.getDeleteFlag();
        if (is_delete != null) {
            stmt.bindLong(20, is_delete);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        Integer extraInt1 = entity.getExtraInt1();
        if (extraInt1 != null) {
            stmt.bindLong(22, extraInt1);
        }
 
        Integer extraInt2 = entity.getExtraInt2();
        if (extraInt2 != null) {
            stmt.bindLong(23, extraInt2);
        }
 
        Integer extraInt3 = entity.getExtraInt3();
        if (extraInt3 != null) {
            stmt.bindLong(24, extraInt3);
        }
 
        String extraStr1 = entity.getExtraStr1();
        if (extraStr1 != null) {
            stmt.bindString(25, extraStr1);
        }
 
        String extraStr2 = entity.getExtraStr2();
        if (extraStr2 != null) {
            stmt.bindString(26, extraStr2);
        }
 
        String extraStr3 = entity.getExtraStr3();
        if (extraStr3 != null) {
            stmt.bindString(27, extraStr3);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0 and returns null when that cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, so the entity's 27 columns can start partway into
        // a wider row. For example, with offset 0, extra_str_3 comes from cursor column 26. Each
        // value is passed to the constructor in column order, and every nullable column is checked
        // with isNull first so that NULL becomes null rather than 0 or an empty value.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // local_id
            cursor.getString(offset + 2), // msg_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conversation_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // conversation_type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msg_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // biz_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msg_from
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msg_to
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // msg_time
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // direction
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // send_status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // read_status
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // play_status
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // receipt_status
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // receipt_time
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // content
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // extra_content
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thread_id
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // is_delete
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // description
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // extra_int_1
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // extra_int_2
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // extra_int_3
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // extra_str_1
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // extra_str_2
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // extra_str_3
        );
        // Each call returns a new instance; the overload below updates an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every field of the given entity, including setting to null any field whose
        // column is NULL, so no earlier value survives the refresh.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // local_id and msg_id skip the isNull check because the schema declares both columns NOT
        // NULL.
        entity.setLocalId(cursor.getString(offset + 1));
        entity.setMsgId(cursor.getString(offset + 2));
        entity.setConversationId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBizType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgFrom(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgTo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMsgTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDirection(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSendStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setReadStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPlayStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setReceiptStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setReceiptTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setContent(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtraContent(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThreadId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // Column 19, IS_DELETE, is read into deleteFlag.
        entity.setDeleteFlag(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setExtraInt1(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setExtraInt2(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setExtraInt3(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setExtraStr1(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExtraStr2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setExtraStr3(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Stores the id SQLite assigned; for example, when an insert of an entity with a null key
        // gets rowid 42, the entity's key becomes 42 and 42 is returned.
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // Returns null for a null entity as well as for an entity that has not been stored yet.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // The entity must be non-null here. A null key marks an entity that has not yet been
        // inserted.
        return entity.getKey() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Message instances may be changed after loading, in
        // line with the setter-based readEntity overload.
        return true;
    }
    
}
