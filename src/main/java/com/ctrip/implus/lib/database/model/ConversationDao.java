/*
 * Maps Conversation objects to and from rows of the SQLite table "conversation" for greenDAO's
 * AbstractDao base class. createTable and dropTable manage the schema, and Properties gives each
 * column a fixed ordinal. Both bindValues overloads write entity values into 1-based statement
 * parameters at ordinal + 1, and the readEntity methods read them back from cursor columns at
 * offset + ordinal. The key lives in the _id column and is reached through getConversationId and
 * setConversationId; the row id generated on insert is copied back into the entity. The
 * createTable column order, the Property ordinals, the bind indexes and the readEntity argument
 * order must all stay in step.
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
 * DAO for table "conversation".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * Table name used by createTable and dropTable; both spell it out again as a quoted literal,
     * so a rename has to change all three.
     */
    public static final String TABLENAME = "conversation";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only Property flagged as primary key; its column is "_id", and the
         * entity reaches it through getConversationId/setConversationId rather than a getter named
         * after "id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal here is the column's position in createTable and its cursor offset in
         * readEntity; the statement bind index is ordinal + 1, so CONVERSATION_ID (ordinal 1) is
         * bound at index 2.
         */
        public final static Property Conversation_id = new Property(1, String.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Conversation_key = new Property(2, String.class, "conversation_key", false, "CONVERSATION_KEY");
        public final static Property Thread_id = new Property(3, String.class, "thread_id", false, "THREAD_ID");
        public final static Property Session_id = new Property(4, String.class, "session_id", false, "SESSION_ID");
        public final static Property Skill_group_code = new Property(5, String.class, "skill_group_code", false, "SKILL_GROUP_CODE");
        public final static Property Ref_id = new Property(6, String.class, "ref_id", false, "REF_ID");
        public final static Property Target_id = new Property(7, String.class, "target_id", false, "TARGET_ID");
        /**
         * Property names and column names follow the database schema, not the entity's getters:
         * bindValues fills CUSTOMER_UID from getRemark, and the other columns likewise come from
         * getters with unrelated names.
         */
        public final static Property Customer_uid = new Property(8, String.class, "customer_uid", false, "CUSTOMER_UID");
        public final static Property Ven_agent_id = new Property(9, String.class, "ven_agent_id", false, "VEN_AGENT_ID");
        public final static Property Ctrip_agent_id = new Property(10, String.class, "ctrip_agent_id", false, "CTRIP_AGENT_ID");
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property Direction = new Property(12, Integer.class, "direction", false, "DIRECTION");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(14, String.class, "avatar", false, "AVATAR");
        public final static Property Channel = new Property(15, Integer.class, "channel", false, "CHANNEL");
        public final static Property Create_time = new Property(16, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property First_msg_time = new Property(17, Long.class, "first_msg_time", false, "FIRST_MSG_TIME");
        public final static Property Last_msg_time = new Property(18, Long.class, "last_msg_time", false, "LAST_MSG_TIME");
        public final static Property Last_active_time = new Property(19, Long.class, "last_active_time", false, "LAST_ACTIVE_TIME");
        public final static Property Last_msg = new Property(20, String.class, "last_msg", false, "LAST_MSG");
        public final static Property Unread_count = new Property(21, Integer.class, "unread_count", false, "UNREAD_COUNT");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0 and turned back into Boolean
         * when read.
         */
        public final static Property Is_block = new Property(22, Boolean.class, "is_block", false, "IS_BLOCK");
        public final static Property Top_time = new Property(23, Long.class, "top_time", false, "TOP_TIME");
        public final static Property Star = new Property(24, Integer.class, "star", false, "STAR");
        public final static Property Status = new Property(25, Integer.class, "status", false, "STATUS");
        public final static Property Last_status = new Property(26, Integer.class, "last_status", false, "LAST_STATUS");
        public final static Property Biz_type = new Property(27, String.class, "biz_type", false, "BIZ_TYPE");
        public final static Property Is_owner = new Property(28, Boolean.class, "is_owner", false, "IS_OWNER");
        public final static Property Sensitive_words = new Property(29, String.class, "sensitive_words", false, "SENSITIVE_WORDS");
        public final static Property Language_info = new Property(30, String.class, "language_info", false, "LANGUAGE_INFO");
        public final static Property Customer_in_group = new Property(31, Boolean.class, "customer_in_group", false, "CUSTOMER_IN_GROUP");
        public final static Property In_group = new Property(32, Boolean.class, "in_group", false, "IN_GROUP");
        /**
         * The last six properties (ordinals 34–39) are three INTEGER and three TEXT columns,
         * filled from getMemberCount, getSubscribeState, getFlags, getSourceA, getSourceB and
         * getSourceC.
         */
        public final static Property Ext = new Property(33, String.class, "ext", false, "EXT");
        public final static Property Extra_int_1 = new Property(34, Integer.class, "extra_int_1", false, "EXTRA_INT_1");
        public final static Property Extra_int_2 = new Property(35, Integer.class, "extra_int_2", false, "EXTRA_INT_2");
        public final static Property Extra_int_3 = new Property(36, Integer.class, "extra_int_3", false, "EXTRA_INT_3");
        public final static Property Extra_str_1 = new Property(37, String.class, "extra_str_1", false, "EXTRA_STR_1");
        public final static Property Extra_str_2 = new Property(38, String.class, "extra_str_2", false, "EXTRA_STR_2");
        public final static Property Extra_str_3 = new Property(39, String.class, "extra_str_3", false, "EXTRA_STR_3");
    }


    /**
     * Constructor without a session, for use of the DAO on its own; the base class takes the table
     * metadata from the config.
     */
    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor that also links the DAO to a DaoSession, which the base class keeps for
     * session-level work.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, 0 to 39. "_id" is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns it when an insert leaves it unbound. TARGET_ID is the
        // only NOT NULL column; every other column accepts NULL, which readEntity maps to a Java
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"conversation\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_ID\" TEXT," + // 1: conversation_id
                "\"CONVERSATION_KEY\" TEXT," + // 2: conversation_key
                "\"THREAD_ID\" TEXT," + // 3: thread_id
                "\"SESSION_ID\" TEXT," + // 4: session_id
                "\"SKILL_GROUP_CODE\" TEXT," + // 5: skill_group_code
                "\"REF_ID\" TEXT," + // 6: ref_id
                "\"TARGET_ID\" TEXT NOT NULL ," + // 7: target_id
                "\"CUSTOMER_UID\" TEXT," + // 8: customer_uid
                "\"VEN_AGENT_ID\" TEXT," + // 9: ven_agent_id
                "\"CTRIP_AGENT_ID\" TEXT," + // 10: ctrip_agent_id
                "\"TYPE\" INTEGER," + // 11: type
                "\"DIRECTION\" INTEGER," + // 12: direction
                "\"TITLE\" TEXT," + // 13: title
                "\"AVATAR\" TEXT," + // 14: avatar
                "\"CHANNEL\" INTEGER," + // 15: channel
                "\"CREATE_TIME\" INTEGER," + // 16: create_time
                "\"FIRST_MSG_TIME\" INTEGER," + // 17: first_msg_time
                "\"LAST_MSG_TIME\" INTEGER," + // 18: last_msg_time
                "\"LAST_ACTIVE_TIME\" INTEGER," + // 19: last_active_time
                "\"LAST_MSG\" TEXT," + // 20: last_msg
                "\"UNREAD_COUNT\" INTEGER," + // 21: unread_count
                "\"IS_BLOCK\" INTEGER," + // 22: is_block
                "\"TOP_TIME\" INTEGER," + // 23: top_time
                "\"STAR\" INTEGER," + // 24: star
                "\"STATUS\" INTEGER," + // 25: status
                "\"LAST_STATUS\" INTEGER," + // 26: last_status
                "\"BIZ_TYPE\" TEXT," + // 27: biz_type
                "\"IS_OWNER\" INTEGER," + // 28: is_owner
                "\"SENSITIVE_WORDS\" TEXT," + // 29: sensitive_words
                "\"LANGUAGE_INFO\" TEXT," + // 30: language_info
                "\"CUSTOMER_IN_GROUP\" INTEGER," + // 31: customer_in_group
                "\"IN_GROUP\" INTEGER," + // 32: in_group
                "\"EXT\" TEXT," + // 33: ext
                "\"EXTRA_INT_1\" INTEGER," + // 34: extra_int_1
                "\"EXTRA_INT_2\" INTEGER," + // 35: extra_int_2
                "\"EXTRA_INT_3\" INTEGER," + // 36: extra_int_3
                "\"EXTRA_STR_1\" TEXT," + // 37: extra_str_1
                "\"EXTRA_STR_2\" TEXT," + // 38: extra_str_2
                "\"EXTRA_STR_3\" TEXT);"); // 39: extra_str_3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement becomes "DROP TABLE IF EXISTS "conversation"", which
        // does nothing when the table is absent; with false, dropping a missing table raises an
        // SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"conversation\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Clearing first makes every parameter skipped below because its value is null bind as
        // NULL, instead of keeping a value left from an earlier use of the same statement.
        stmt.clearBindings();
 
        // When getConversationId is null, parameter 1 stays unbound (NULL), so on insert the
        // AUTOINCREMENT "_id" column gets a new row id, which updateKeyAfterInsert then stores in
        // the entity.
        Long id = entity.getConversationId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // getChatId2 feeds CONVERSATION_ID at index 2; readEntity reads that column back from
        // offset + 1 into setChatId2.
        String conversation_id = entity.getChatId2();
        if (conversation_id != null) {
            stmt.bindString(2, conversation_id);
        }
 
        // getPeerId feeds CONVERSATION_KEY, and getName on the next step feeds THREAD_ID; each
        // pair is read back through the setter of the same name.
        String conversation_key = entity.getPeerId();
        if (conversation_key != null) {
            stmt.bindString(3, conversation_key);
        }
 
        String thread_id = entity.getName();
        if (thread_id != null) {
            stmt.bindString(4, thread_id);
        }
 
        String session_id = entity.getAvatar();
        if (session_id != null) {
            stmt.bindString(5, session_id);
        }
 
        String skill_group_code = entity.getLastMessage();
        if (skill_group_code != null) {
            stmt.bindString(6, skill_group_code);
        }
 
        String ref_id = entity.getLastMessageId();
        if (ref_id != null) {
            stmt.bindString(7, ref_id);
        }
        // Bound with no null check because TARGET_ID is NOT NULL in createTable; getExtra must
        // return a non-null string before this entity is inserted or updated.
        stmt.bindString(8, entity.getExtra());
 
        String customer_uid = entity.getRemark();
        if (customer_uid != null) {
            stmt.bindString(9, customer_uid);
        }
 
        String ven_agent_id = entity.getLastSender();
        if (ven_agent_id != null) {
            stmt.bindString(10, ven_agent_id);
        }
 
        String ctrip_agent_id = entity.getExt();
        if (ctrip_agent_id != null) {
            stmt.bindString(11, ctrip_agent_id);
        }
 
        // Integer values are widened to long by bindLong; getUnreadCount goes to the TYPE column,
        // and getType on the next step goes to DIRECTION.
        Integer type = entity.getUnreadCount();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer direction = entity.getType();
        if (direction != null) {
            stmt.bindLong(13, direction);
        }
 
        String title = entity.getGroupName();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String avatar = entity.getAtName();
        if (avatar != null) {
            stmt.bindString(15, avatar);
        }
 
        // getSortOrder is stored in the CHANNEL column at index 16 and read back from offset + 15.
        Integer channel = entity.getSortOrder();
        if (channel != null) {
            stmt.bindLong(16, channel);
        }
 
        // The four Long values from here on fill CREATE_TIME, FIRST_MSG_TIME, LAST_MSG_TIME and
        // LAST_ACTIVE_TIME from getCreateTime, getUpdateTime, getLastReadTime and getSyncTime, at
        // indexes 17 to 20.
        Long create_time = entity.getCreateTime();
        if (create_time != null) {
            stmt.bindLong(17, create_time);
        }
 
        Long first_msg_time = entity.getUpdateTime();
        if (first_msg_time != null) {
            stmt.bindLong(18, first_msg_time);
        }
 
        Long last_msg_time = entity.getLastReadTime();
        if (last_msg_time != null) {
            stmt.bindLong(19, last_msg_time);
        }
 
        Long last_active_time = entity.getSyncTime();
        if (last_active_time != null) {
            stmt.bindLong(20, last_active_time);
        }
 
        String last_msg = entity.getExtraData();
        if (last_msg != null) {
            stmt.bindString(21, last_msg);
        }
 
        // getUnreadNum fills UNREAD_COUNT; getUnreadCount, a separate getter, already filled TYPE
        // at index 12.
        Integer unread_count = entity.getUnreadNum();
        if (unread_count != null) {
            stmt.bindLong(22, unread_count);
        }
 
        // Booleans are bound as 1L or 0L; for example, getMuted returning TRUE stores 1 in
        // IS_BLOCK, and readEntity turns it back into true because 1 != 0.
        Boolean is_block = entity.getMuted();
        if (is_block != null) {
            stmt.bindLong(23, is_block ? 1L: 0L);
        }
 
        // getLastActiveTime fills TOP_TIME at index 24, while the LAST_ACTIVE_TIME column was
        // filled from getSyncTime at index 20.
        Long top_time = entity.getLastActiveTime();
        if (top_time != null) {
            stmt.bindLong(24, top_time);
        }
 
        // getStatus, getPriority and getRole fill STAR, STATUS and LAST_STATUS at indexes 25 to
        // 27.
        Integer star = entity.getStatus();
        if (star != null) {
            stmt.bindLong(25, star);
        }
 
        Integer status = entity.getPriority();
        if (status != null) {
            stmt.bindLong(26, status);
        }
 
        Integer last_status = entity.getRole();
        if (last_status != null) {
            stmt.bindLong(27, last_status);
        }
 
        String biz_type = entity.getDraftContent();
        if (biz_type != null) {
            stmt.bindString(28, biz_type);
        }
 
        // getTop is the Boolean behind IS_OWNER; a null leaves the column NULL rather than 0.
        Boolean is_owner = entity.getTop();
        if (is_owner != null) {
            stmt.bindLong(29, is_owner ? 1L: 0L);
        }
 
        String sensitive_words = entity.getIcon();
        if (sensitive_words != null) {
            stmt.bindString(30, sensitive_words);
        }
 
        String language_info = entity.getBackground();
        if (language_info != null) {
            stmt.bindString(31, language_info);
        }
 
        // getHidden and getArchived fill CUSTOMER_IN_GROUP and IN_GROUP as 1/0 at indexes 32 and
        // 33.
        Boolean customer_in_group = entity.getHidden();
        if (customer_in_group != null) {
            stmt.bindLong(32, customer_in_group ? 1L: 0L);
        }
 
        Boolean in_group = entity.getArchived();
        if (in_group != null) {
            stmt.bindLong(33, in_group ? 1L: 0L);
        }
 
        // getExtraInfo fills the EXT column at index 34, while getExt was already bound to
        // CTRIP_AGENT_ID at index 11.
        String ext = entity.getExtraInfo();
        if (ext != null) {
            stmt.bindString(34, ext);
        }
 
        Integer extra_int_1 = entity.getMemberCount();
        if (extra_int_1 != null) {
            stmt.bindLong(35, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getSubscribeState();
        if (extra_int_2 != null) {
            stmt.bindLong(36, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getFlags();
        if (extra_int_3 != null) {
            stmt.bindLong(37, extra_int_3);
        }
 
        String extra_str_1 = entity.getSourceA();
        if (extra_str_1 != null) {
            stmt.bindString(38, extra_str_1);
        }
 
        String extra_str_2 = entity.getSourceB();
        if (extra_str_2 != null) {
            stmt.bindString(39, extra_str_2);
        }
 
        // Index 40 is the last parameter, matching the 40 columns (ordinals 0–39) in createTable.
        String extra_str_3 = entity.getSourceC();
        if (extra_str_3 != null) {
            stmt.bindString(40, extra_str_3);
        }
    }

    /**
     * Same column mapping and null handling as the DatabaseStatement overload, written against
     * Android's SQLiteStatement; any change to one overload must be made to the other in the same
     * way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Clears old bindings for the same reason as in the other overload: parameters skipped for
        // null values must end up NULL.
        stmt.clearBindings();
 
        Long id = entity.getConversationId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String conversation_id = entity.getChatId2();
        if (conversation_id != null) {
            stmt.bindString(2, conversation_id);
        }
 
        String conversation_key = entity.getPeerId();
        if (conversation_key != null) {
            stmt.bindString(3, conversation_key);
        }
 
        String thread_id = entity.getName();
        if (thread_id != null) {
            stmt.bindString(4, thread_id);
        }
 
        String session_id = entity.getAvatar();
        if (session_id != null) {
            stmt.bindString(5, session_id);
        }
 
        String skill_group_code = entity.getLastMessage();
        if (skill_group_code != null) {
            stmt.bindString(6, skill_group_code);
        }
 
        String ref_id = entity.getLastMessageId();
        if (ref_id != null) {
            stmt.bindString(7, ref_id);
        }
        // TARGET_ID is NOT NULL, so this bind has no null check and getExtra must return a value.
        stmt.bindString(8, entity.getExtra());
 
        String customer_uid = entity.getRemark();
        if (customer_uid != null) {
            stmt.bindString(9, customer_uid);
        }
 
        String ven_agent_id = entity.getLastSender();
        if (ven_agent_id != null) {
            stmt.bindString(10, ven_agent_id);
        }
 
        String ctrip_agent_id = entity.getExt();
        if (ctrip_agent_id != null) {
            stmt.bindString(11, ctrip_agent_id);
        }
 
        Integer type = entity.getUnreadCount();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer direction = entity.getType();
        if (direction != null) {
            stmt.bindLong(13, direction);
        }
 
        String title = entity.getGroupName();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String avatar = entity.getAtName();
        if (avatar != null) {
            stmt.bindString(15, avatar);
        }
 
        Integer channel = entity.getSortOrder();
        if (channel != null) {
            stmt.bindLong(16, channel);
        }
 
        Long create_time = entity.getCreateTime();
        if (create_time != null) {
            stmt.bindLong(17, create_time);
        }
 
        Long first_msg_time = entity.getUpdateTime();
        if (first_msg_time != null) {
            stmt.bindLong(18, first_msg_time);
        }
 
        Long last_msg_time = entity.getLastReadTime();
        if (last_msg_time != null) {
            stmt.bindLong(19, last_msg_time);
        }
 
        Long last_active_time = entity.getSyncTime();
        if (last_active_time != null) {
            stmt.bindLong(20, last_active_time);
        }
 
        String last_msg = entity.getExtraData();
        if (last_msg != null) {
            stmt.bindString(21, last_msg);
        }
 
        Integer unread_count = entity.getUnreadNum();
        if (unread_count != null) {
            stmt.bindLong(22, unread_count);
        }
 
        // Stored as 1L for TRUE and 0L for FALSE; readEntity treats any non-zero short as true.
        Boolean is_block = entity.getMuted();
        if (is_block != null) {
            stmt.bindLong(23, is_block ? 1L: 0L);
        }
 
        Long top_time = entity.getLastActiveTime();
        if (top_time != null) {
            stmt.bindLong(24, top_time);
        }
 
        Integer star = entity.getStatus();
        if (star != null) {
            stmt.bindLong(25, star);
        }
 
        Integer status = entity.getPriority();
        if (status != null) {
            stmt.bindLong(26, status);
        }
 
        Integer last_status = entity.getRole();
        if (last_status != null) {
            stmt.bindLong(27, last_status);
        }
 
        String biz_type = entity.getDraftContent();
        if (biz_type != null) {
            stmt.bindString(28, biz_type);
        }
 
        Boolean is_owner = entity.getTop();
        if (is_owner != null) {
            stmt.bindLong(29, is_owner ? 1L: 0L);
        }
 
        String sensitive_words = entity.getIcon();
        if (sensitive_words != null) {
            stmt.bindString(30, sensitive_words);
        }
 
        String language_info = entity.getBackground();
        if (language_info != null) {
            stmt.bindString(31, language_info);
        }
 
        Boolean customer_in_group = entity.getHidden();
        if (customer_in_group != null) {
            stmt.bindLong(32, customer_in_group ? 1L: 0L);
        }
 
        Boolean in_group = entity.getArchived();
        if (in_group != null) {
            stmt.bindLong(33, in_group ? 1L: 0L);
        }
 
        String ext = entity.getExtraInfo();
        if (ext != null) {
            stmt.bindString(34, ext);
        }
 
        Integer extra_int_1 = entity.getMemberCount();
        if (extra_int_1 != null) {
            stmt.bindLong(35, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getSubscribeState();
        if (extra_int_2 != null) {
            stmt.bindLong(36, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getFlags();
        if (extra_int_3 != null) {
            stmt.bindLong(37, extra_int_3);
        }
 
        String extra_str_1 = entity.getSourceA();
        if (extra_str_1 != null) {
            stmt.bindString(38, extra_str_1);
        }
 
        String extra_str_2 = entity.getSourceB();
        if (extra_str_2 != null) {
            stmt.bindString(39, extra_str_2);
        }
 
        // Last of the 40 parameters; the index must stay one more than the ordinal of EXTRA_STR_3
        // (39).
        String extra_str_3 = entity.getSourceC();
        if (extra_str_3 != null) {
            stmt.bindString(40, extra_str_3);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block in the cursor; a NULL "_id"
        // gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Arguments must appear in the Conversation constructor's parameter order, which here is
        // column order. The offset lets the entity's columns start partway along a cursor row:
        // with offset 5, title is read from column 18. Each nullable column is checked with isNull
        // first, because getInt or getLong on a NULL column would return 0 instead of null.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversation_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // conversation_key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thread_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // session_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // skill_group_code
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ref_id
            cursor.getString(offset + 7), // target_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // customer_uid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ven_agent_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ctrip_agent_id
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // direction
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // avatar
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // channel
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // create_time
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // first_msg_time
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // last_msg_time
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // last_active_time
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // last_msg
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // unread_count
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // is_block
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // top_time
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // star
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // status
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // last_status
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // biz_type
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // is_owner
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // sensitive_words
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // language_info
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // customer_in_group
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // in_group
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // ext
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // extra_int_1
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // extra_int_2
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // extra_int_3
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // extra_str_1
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // extra_str_2
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39) // extra_str_3
        );
        // Returns a new object each call; readEntity(cursor, entity, offset) below fills an
        // existing instance instead.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Overwrites every field of the given entity from the row, including setting fields to
        // null where the column is NULL, so no value from the entity's previous state survives.
        entity.setConversationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChatId2(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPeerId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMessageId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // TARGET_ID is read without an isNull check because the column is NOT NULL, so setExtra
        // always gets the stored string.
        entity.setExtra(cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastSender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnreadCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setGroupName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAtName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSortOrder(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setCreateTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdateTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setLastReadTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSyncTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setExtraData(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUnreadNum(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        // Booleans are read with getShort and compared with 0: a stored 0 gives false, any other
        // value gives true, and NULL gives null.
        entity.setMuted(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setLastActiveTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setStatus(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setPriority(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setRole(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setDraftContent(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTop(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setIcon(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setBackground(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setHidden(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setArchived(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setExtraInfo(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setMemberCount(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setSubscribeState(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setFlags(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setSourceA(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setSourceB(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // The last column is offset + 39, so this method reads 40 consecutive cursor columns
        // starting at offset.
        entity.setSourceC(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // Stores the SQLite row id as the entity's key; because "_id" is INTEGER PRIMARY KEY, the
        // row id and the column value are the same number, so a later hasKey returns true.
        entity.setConversationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Conversation entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getConversationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Conversation entity) {
        // Dereferences the entity directly, so it expects a non-null argument; true means the
        // entity already holds an "_id" value.
        return entity.getConversationId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this entity may be changed in place, so
        // existing Conversation objects can be updated or refreshed from the database.
        return true;
    }
    
}
