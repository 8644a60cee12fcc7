/*
 * Maps Agent objects to and from rows of the SQLite table "agent" through greenDAO's AbstractDao,
 * with a nullable Long id stored in the "_id" column as the key. One column order is shared by the
 * Properties ordinals, the column list in createTable, the 1-based parameter indexes in both
 * bindValues methods and the cursor offsets in readEntity: the column at ordinal n is bound at
 * index n+1 and read at offset+n. On write, bindValues fills a statement from the entity's getters
 * and leaves null values unbound, and after an insert updateKeyAfterInsert copies the new row id
 * back into the entity. On read, readKey and the two readEntity methods rebuild the key or the
 * whole entity from one cursor row.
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
 * DAO for table "agent".
 */
public class AgentDao extends AbstractDao<Agent, Long> {

    /**
     * The same name is also written literally inside the SQL of createTable and dropTable, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "agent";

    /**
     * Properties of entity Agent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, property name, primary-key flag and column
         * name. Id is the only key and is a boxed Long, so an entity that was never stored can
         * have a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long, matching the NOT NULL AGENT_ID column. This is why readEntity reads it
         * with no isNull check.
         */
        public final static Property Agent_id = new Property(1, long.class, "agent_id", false, "AGENT_ID");
        /**
         * A nullable String type, but the column is declared NOT NULL, so every stored Agent needs
         * a value here.
         */
        public final static Property Agent_ref_id = new Property(2, String.class, "agent_ref_id", false, "AGENT_REF_ID");
        public final static Property Agent_uid = new Property(3, String.class, "agent_uid", false, "AGENT_UID");
        public final static Property Login_name = new Property(4, String.class, "login_name", false, "LOGIN_NAME");
        public final static Property Nick_name = new Property(5, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Skill_groups = new Property(7, String.class, "skill_groups", false, "SKILL_GROUPS");
        public final static Property Bu_id = new Property(8, Long.class, "bu_id", false, "BU_ID");
        public final static Property Service_limit = new Property(9, Long.class, "service_limit", false, "SERVICE_LIMIT");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0, or as NULL when unset.
         */
        public final static Property Im_user_message_show = new Property(10, Boolean.class, "im_user_message_show", false, "IM_USER_MESSAGE_SHOW");
        public final static Property Im_enter_send_message = new Property(11, Boolean.class, "im_enter_send_message", false, "IM_ENTER_SEND_MESSAGE");
        public final static Property Im_auto_match_knowledge_base = new Property(12, Boolean.class, "im_auto_match_knowledge_base", false, "IM_AUTO_MATCH_KNOWLEDGE_BASE");
        public final static Property C2b_close_transfer_master_biz_types = new Property(13, String.class, "c2b_close_transfer_master_biz_types", false, "C2B_CLOSE_TRANSFER_MASTER_BIZ_TYPES");
        public final static Property O2b_not_allow_close_biz_types = new Property(14, String.class, "o2b_not_allow_close_biz_types", false, "O2B_NOT_ALLOW_CLOSE_BIZ_TYPES");
        public final static Property Disable_setting = new Property(15, Boolean.class, "disable_setting", false, "DISABLE_SETTING");
        public final static Property Biz_type_allow_active_when_close = new Property(16, String.class, "biz_type_allow_active_when_close", false, "BIZ_TYPE_ALLOW_ACTIVE_WHEN_CLOSE");
        public final static Property Show_single_chat_tab = new Property(17, Boolean.class, "show_single_chat_tab", false, "SHOW_SINGLE_CHAT_TAB");
        public final static Property Show_system_notice_tab = new Property(18, Boolean.class, "show_system_notice_tab", false, "SHOW_SYSTEM_NOTICE_TAB");
        public final static Property Disable_comment_biz_type = new Property(19, String.class, "disable_comment_biz_type", false, "DISABLE_COMMENT_BIZ_TYPE");
        public final static Property System_notify_biz_types = new Property(20, String.class, "system_notify_biz_types", false, "SYSTEM_NOTIFY_BIZ_TYPES");
        public final static Property Url_to_card_domains = new Property(21, String.class, "url_to_card_domains", false, "URL_TO_CARD_DOMAINS");
        public final static Property Departments = new Property(22, String.class, "departments", false, "DEPARTMENTS");
        public final static Property Option_config = new Property(23, String.class, "option_config", false, "OPTION_CONFIG");
        /**
         * Integer is bound through bindLong and read back with getInt.
         */
        public final static Property Extra_int = new Property(24, Integer.class, "extra_int", false, "EXTRA_INT");
        /**
         * Last ordinal is 25, so the table has 26 columns and statement parameter indexes run from
         * 1 to 26.
         */
        public final static Property Extra_str = new Property(25, String.class, "extra_str", false, "EXTRA_STR");
    }


    /**
     * Builds the DAO from a config only, with no session attached.
     */
    public AgentDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO with the owning DaoSession, which greenDAO keeps for session-level features.
     */
    public AgentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns must stay in ordinal order here. AUTOINCREMENT on _id stops SQLite from reusing
        // the ids of deleted rows. Only AGENT_ID and AGENT_REF_ID are NOT NULL; every other column
        // may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"agent\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AGENT_ID\" INTEGER NOT NULL ," + // 1: agent_id
                "\"AGENT_REF_ID\" TEXT NOT NULL ," + // 2: agent_ref_id
                "\"AGENT_UID\" TEXT," + // 3: agent_uid
                "\"LOGIN_NAME\" TEXT," + // 4: login_name
                "\"NICK_NAME\" TEXT," + // 5: nick_name
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"SKILL_GROUPS\" TEXT," + // 7: skill_groups
                "\"BU_ID\" INTEGER," + // 8: bu_id
                "\"SERVICE_LIMIT\" INTEGER," + // 9: service_limit
                "\"IM_USER_MESSAGE_SHOW\" INTEGER," + // 10: im_user_message_show
                "\"IM_ENTER_SEND_MESSAGE\" INTEGER," + // 11: im_enter_send_message
                "\"IM_AUTO_MATCH_KNOWLEDGE_BASE\" INTEGER," + // 12: im_auto_match_knowledge_base
                "\"C2B_CLOSE_TRANSFER_MASTER_BIZ_TYPES\" TEXT," + // 13: c2b_close_transfer_master_biz_types
                "\"O2B_NOT_ALLOW_CLOSE_BIZ_TYPES\" TEXT," + // 14: o2b_not_allow_close_biz_types
                "\"DISABLE_SETTING\" INTEGER," + // 15: disable_setting
                "\"BIZ_TYPE_ALLOW_ACTIVE_WHEN_CLOSE\" TEXT," + // 16: biz_type_allow_active_when_close
                "\"SHOW_SINGLE_CHAT_TAB\" INTEGER," + // 17: show_single_chat_tab
                "\"SHOW_SYSTEM_NOTICE_TAB\" INTEGER," + // 18: show_system_notice_tab
                "\"DISABLE_COMMENT_BIZ_TYPE\" TEXT," + // 19: disable_comment_biz_type
                "\"SYSTEM_NOTIFY_BIZ_TYPES\" TEXT," + // 20: system_notify_biz_types
                "\"URL_TO_CARD_DOMAINS\" TEXT," + // 21: url_to_card_domains
                "\"DEPARTMENTS\" TEXT," + // 22: departments
                "\"OPTION_CONFIG\" TEXT," + // 23: option_config
                "\"EXTRA_INT\" INTEGER," + // 24: extra_int
                "\"EXTRA_STR\" TEXT);"); // 25: extra_str
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"agent\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's DatabaseStatement
     * wrapper. Parameter index equals ordinal plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Agent entity) {
        // The statement can be reused for many entities. Clearing first resets every parameter to
        // NULL, so a null field is not left holding the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL. On insert, SQLite then assigns a new row id for
        // the INTEGER PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check because the column is NOT NULL.
        stmt.bindLong(2, entity.getAgentId());
        // Bound unconditionally, so getAgentRefId must return a non-null string to satisfy the NOT
        // NULL column.
        stmt.bindString(3, entity.getAgentRefId());

        // Every nullable field from here on follows the same pattern: bind it only when non-null,
        // otherwise leave the parameter NULL after clearBindings.
        String agent_uid = entity.getAgentUid();
        if (agent_uid != null) {
            stmt.bindString(4, agent_uid);
        }

        String login_name = entity.getLoginName();
        if (login_name != null) {
            stmt.bindString(5, login_name);
        }

        String nick_name = entity.getNickName();
        if (nick_name != null) {
            stmt.bindString(6, nick_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }

        String skill_groups = entity.getSkillGroups();
        if (skill_groups != null) {
            stmt.bindString(8, skill_groups);
        }

        Long bu_id = entity.getBuId();
        if (bu_id != null) {
            stmt.bindLong(9, bu_id);
        }

        Long service_limit = entity.getServiceLimit();
        if (service_limit != null) {
            stmt.bindLong(10, service_limit);
        }

        // A Boolean becomes a long at bind time. For example, true binds 1 at index 11 and false
        // binds 0.
        Boolean im_user_message_show = entity.getImUserMessageShow();
        if (im_user_message_show != null) {
            stmt.bindLong(11, im_user_message_show ? 1L : 0L);
        }

        Boolean im_enter_send_message = entity.getImEnterSendMessage();
        if (im_enter_send_message != null) {
            stmt.bindLong(12, im_enter_send_message ? 1L : 0L);
        }

        Boolean im_auto_match_knowledge_base = entity.getImAutoMatchKnowledgeBase();
        if (im_auto_match_knowledge_base != null) {
            stmt.bindLong(13, im_auto_match_knowledge_base ? 1L : 0L);
        }

        String c2b_close_transfer_master_biz_types = entity.getC2bCloseTransferMasterBizTypes();
        if (c2b_close_transfer_master_biz_types != null) {
            stmt.bindString(14, c2b_close_transfer_master_biz_types);
        }

        String o2b_not_allow_close_biz_types = entity.getO2bNotAllowCloseBizTypes();
        if (o2b_not_allow_close_biz_types != null) {
            stmt.bindString(15, o2b_not_allow_close_biz_types);
        }

        Boolean disable_setting = entity.getDisableSetting();
        if (disable_setting != null) {
            stmt.bindLong(16, disable_setting ? 1L : 0L);
        }

        String biz_type_allow_active_when_close = entity.getBizTypeAllowActiveWhenClose();
        if (biz_type_allow_active_when_close != null) {
            stmt.bindString(17, biz_type_allow_active_when_close);
        }

        Boolean show_single_chat_tab = entity.getShowSingleChatTab();
        if (show_single_chat_tab != null) {
            stmt.bindLong(18, show_single_chat_tab ? 1L : 0L);
        }

        Boolean show_system_notice_tab = entity.getShowSystemNoticeTab();
        if (show_system_notice_tab != null) {
            stmt.bindLong(19, show_system_notice_tab ? 1L : 0L);
        }

        String disable_comment_biz_type = entity.getDisableCommentBizType();
        if (disable_comment_biz_type != null) {
            stmt.bindString(20, disable_comment_biz_type);
        }

        String system_notify_biz_types = entity.getSystemNotifyBizTypes();
        if (system_notify_biz_types != null) {
            stmt.bindString(21, system_notify_biz_types);
        }

        String url_to_card_domains = entity.getUrlToCardDomains();
        if (url_to_card_domains != null) {
            stmt.bindString(22, url_to_card_domains);
        }

        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(23, departments);
        }

        String option_config = entity.getOptionConfig();
        if (option_config != null) {
            stmt.bindString(24, option_config);
        }

        // The Integer is widened to long for bindLong. A value such as 5 is stored as the INTEGER
        // 5.
        Integer extra_int = entity.getExtraInt();
        if (extra_int != null) {
            stmt.bindLong(25, extra_int);
        }

        String extra_str = entity.getExtraStr();
        if (extra_str != null) {
            // Index 26 is ordinal 25 plus one, the last column.
            stmt.bindString(26, extra_str);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. Both
     * overloads must be kept identical in index order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Agent entity) {
        // Resets leftover parameters to NULL, for the same reuse reason as the other overload.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAgentId());
        // Like the other overload, this needs a non-null agentRefId.
        stmt.bindString(3, entity.getAgentRefId());

        String agent_uid = entity.getAgentUid();
        if (agent_uid != null) {
            stmt.bindString(4, agent_uid);
        }

        String login_name = entity.getLoginName();
        if (login_name != null) {
            stmt.bindString(5, login_name);
        }

        String nick_name = entity.getNickName();
        if (nick_name != null) {
            stmt.bindString(6, nick_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }

        String skill_groups = entity.getSkillGroups();
        if (skill_groups != null) {
            stmt.bindString(8, skill_groups);
        }

        Long bu_id = entity.getBuId();
        if (bu_id != null) {
            stmt.bindLong(9, bu_id);
        }

        Long service_limit = entity.getServiceLimit();
        if (service_limit != null) {
            stmt.bindLong(10, service_limit);
        }

        Boolean im_user_message_show = entity.getImUserMessageShow();
        if (im_user_message_show != null) {
            stmt.bindLong(11, im_user_message_show ? 1L : 0L);
        }

        Boolean im_enter_send_message = entity.getImEnterSendMessage();
        if (im_enter_send_message != null) {
            stmt.bindLong(12, im_enter_send_message ? 1L : 0L);
        }

        Boolean im_auto_match_knowledge_base = entity.getImAutoMatchKnowledgeBase();
        if (im_auto_match_knowledge_base != null) {
            stmt.bindLong(13, im_auto_match_knowledge_base ? 1L : 0L);
        }

        String c2b_close_transfer_master_biz_types = entity.getC2bCloseTransferMasterBizTypes();
        if (c2b_close_transfer_master_biz_types != null) {
            stmt.bindString(14, c2b_close_transfer_master_biz_types);
        }

        String o2b_not_allow_close_biz_types = entity.getO2bNotAllowCloseBizTypes();
        if (o2b_not_allow_close_biz_types != null) {
            stmt.bindString(15, o2b_not_allow_close_biz_types);
        }

        Boolean disable_setting = entity.getDisableSetting();
        if (disable_setting != null) {
            stmt.bindLong(16, disable_setting ? 1L : 0L);
        }

        String biz_type_allow_active_when_close = entity.getBizTypeAllowActiveWhenClose();
        if (biz_type_allow_active_when_close != null) {
            stmt.bindString(17, biz_type_allow_active_when_close);
        }

        Boolean show_single_chat_tab = entity.getShowSingleChatTab();
        if (show_single_chat_tab != null) {
            stmt.bindLong(18, show_single_chat_tab ? 1L : 0L);
        }

        Boolean show_system_notice_tab = entity.getShowSystemNoticeTab();
        if (show_system_notice_tab != null) {
            stmt.bindLong(19, show_system_notice_tab ? 1L : 0L);
        }

        String disable_comment_biz_type = entity.getDisableCommentBizType();
        if (disable_comment_biz_type != null) {
            stmt.bindString(20, disable_comment_biz_type);
        }

        String system_notify_biz_types = entity.getSystemNotifyBizTypes();
        if (system_notify_biz_types != null) {
            stmt.bindString(21, system_notify_biz_types);
        }

        String url_to_card_domains = entity.getUrlToCardDomains();
        if (url_to_card_domains != null) {
            stmt.bindString(22, url_to_card_domains);
        }

        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(23, departments);
        }

        String option_config = entity.getOptionConfig();
        if (option_config != null) {
            stmt.bindString(24, option_config);
        }

        Integer extra_int = entity.getExtraInt();
        if (extra_int != null) {
            stmt.bindLong(25, extra_int);
        }

        String extra_str = entity.getExtraStr();
        if (extra_str != null) {
            stmt.bindString(26, extra_str);
        }
    }

    /**
     * Offset is the cursor index of this table's first column. It is 0 for a plain query and
     * larger when agent columns follow other columns in a joined row. The id sits at offset+0 and
     * is returned as null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Agent readEntity(Cursor cursor, int offset) {
        // Builds a new Agent from one cursor row, passing values in column order. Nullable columns
        // check isNull first so NULL becomes a Java null rather than 0 or false. Booleans use
        // getShort != 0, so a stored 1 gives true, 0 gives false and NULL gives null. AGENT_ID and
        // AGENT_REF_ID are read directly because their columns are NOT NULL.
        Agent entity = new Agent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // agent_id
                cursor.getString(offset + 2), // agent_ref_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agent_uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // login_name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nick_name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // skill_groups
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // bu_id
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // service_limit
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // im_user_message_show
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // im_enter_send_message
                cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // im_auto_match_knowledge_base
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // c2b_close_transfer_master_biz_types
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // o2b_not_allow_close_biz_types
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // disable_setting
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // biz_type_allow_active_when_close
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // show_single_chat_tab
                cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // show_system_notice_tab
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // disable_comment_biz_type
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // system_notify_biz_types
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // url_to_card_domains
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // departments
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // option_config
                cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // extra_int
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // extra_str
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing Agent from the row, including setting fields to null
     * where columns are NULL. The entity is reused in place rather than replaced.
     */
    @Override
    public void readEntity(Cursor cursor, Agent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read with getLong and no null check, relying on the NOT NULL constraint.
        entity.setAgentId(cursor.getLong(offset + 1));
        // No isNull check here either, since the column is NOT NULL.
        entity.setAgentRefId(cursor.getString(offset + 2));
        entity.setAgentUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLoginName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkillGroups(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBuId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setServiceLimit(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Any nonzero stored value reads as true, not only 1.
        entity.setImUserMessageShow(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setImEnterSendMessage(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setImAutoMatchKnowledgeBase(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setC2bCloseTransferMasterBizTypes(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setO2bNotAllowCloseBizTypes(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDisableSetting(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setBizTypeAllowActiveWhenClose(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShowSingleChatTab(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setShowSystemNoticeTab(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setDisableCommentBizType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSystemNotifyBizTypes(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUrlToCardDomains(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDepartments(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOptionConfig(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Uses getInt to match the Integer property. A NULL column gives null rather than 0.
        entity.setExtraInt(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setExtraStr(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    }

    /**
     * After an insert, rowId is the id SQLite assigned. Writing it back makes later updates or
     * deletes of this same object target that row. For example, inserting an Agent with a null id
     * that becomes row 42 leaves entity.getId() equal to 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Agent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity and returns a null key in that case.
     */
    @Override
    public Long getKey(Agent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so the entity must be non-null. Returns false for an Agent
     * that was never inserted and has no id set.
     */
    @Override
    public boolean hasKey(Agent entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO run update operations on Agent rows, not only inserts and
     * deletes.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
