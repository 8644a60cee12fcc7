/*
 * Maps ContactInfo entities to rows of the CONTACT_INFO SQLite table through greenDAO: a row id
 * key plus nine text columns. Properties, createTable, both bindValues methods and readEntity must
 * list the columns in the same order, since the bind position is ordinal + 1 and the cursor
 * position is offset + ordinal. Inserts leave a null id unbound, so AUTOINCREMENT assigns it, and
 * updateKeyAfterInsert writes the new row id back to the entity.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;

/**
 * greenDAO mapping of ContactInfo to table CONTACT_INFO.
 */
public class ContactInfoDao extends AbstractDao<ContactInfo, Long> {

    public static final String TABLENAME = "CONTACT_INFO";

    /**
     * Gives each column its ordinal, Java type, property name, primary key flag and column name. A
     * new column needs a Property with the next ordinal plus matching lines in createTable, both
     * bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property MemoName = new Property(4, String.class, "memoName", false, "MEMO_NAME");
        public final static Property MemoNote = new Property(5, String.class, "memoNote", false, "MEMO_NOTE");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        public final static Property Orig = new Property(8, String.class, "orig", false, "ORIG");
        public final static Property Tags = new Property(9, String.class, "tags", false, "TAGS");
    }

    public ContactInfoDao(DaoConfig config) {
        super(config);
    }

    public ContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, running this on an existing table does nothing; with false, it fails.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONTACT_ID\" TEXT ," +
                "\"NICK_NAME\" TEXT ," +
                "\"AVATAR\" TEXT ," +
                "\"MEMO_NAME\" TEXT ," +
                "\"MEMO_NOTE\" TEXT ," +
                "\"GENDER\" TEXT ," +
                "\"LOCATION\" TEXT ," +
                "\"ORIG\" TEXT ," +
                "\"TAGS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactInfo entity) {
        // Clearing first means a field left null below is bound as SQL NULL rather than keeping a
        // value from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so an insert gets a new id from AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String memoName = entity.getMemoName();
        if (memoName != null) {
            stmt.bindString(5, memoName);
        }
        String memoNote = entity.getMemoNote();
        if (memoNote != null) {
            stmt.bindString(6, memoNote);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
        String orig = entity.getOrig();
        if (orig != null) {
            stmt.bindString(9, orig);
        }
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(10, tags);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String memoName = entity.getMemoName();
        if (memoName != null) {
            stmt.bindString(5, memoName);
        }
        String memoNote = entity.getMemoNote();
        if (memoNote != null) {
            stmt.bindString(6, memoNote);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
        String orig = entity.getOrig();
        if (orig != null) {
            stmt.bindString(9, orig);
        }
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(10, tags);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactInfo entity) {
        // A null entity has no key; hasKey, by contrast, calls getId directly and so must be given
        // an entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ContactInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because readEntity can fill an existing entity through its setters.
        return true;
    }

    @Override
    public ContactInfo readEntity(Cursor cursor, int offset) {
        ContactInfo entity = new ContactInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
        // Every column is read null-safe, so a NULL cell gives null rather than 0 or an empty
        // string; offset is where this table's columns start in the cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemoName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMemoNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrig(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTags(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, found at offset itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
