/*
 * Maps Contact entities to rows of the contact table for greenDAO. Properties, the CREATE TABLE
 * text, the bind slots in both bindValues overloads and the cursor offsets in readEntity all use
 * one column order, with _id first and REMARK ninth, and must change together. Writes go through
 * bindValues, where null fields become SQL NULL. Reads go through readEntity or readKey, which
 * turn NULL back into null, and after an insert updateKeyAfterInsert stores the new row id in the
 * entity.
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
 * greenDAO mapping of table contact: the contacts met in conversations, by contact id.
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "contact";

    /**
     * Property handles for queries: the ordinal is the column position, the third argument is the
     * Contact field, and the last is the column name.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * CONTACT_ID is plain TEXT with no UNIQUE constraint, so the table itself allows two rows
         * with the same contact id.
         */
        public final static Property Contact_id = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        /**
         * type and status are stored as INTEGER and read back with getInt.
         */
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(4, String.class, "nick", false, "NICK");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
    }

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id has a constraint; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"contact\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONTACT_ID\" TEXT," +
                "\"TYPE\" INTEGER," +
                "\"NAME\" TEXT," +
                "\"NICK\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"BIRTHDAY\" TEXT," +
                "\"STATUS\" INTEGER," +
                "\"REMARK\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"contact\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Clears earlier values, so each null field is bound as SQL NULL rather than keeping the
        // previous entity's value on a reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Slot = ordinal + 1: id goes to slot 1 and remark (ordinal 8) to slot 9. A null id
            // lets AUTOINCREMENT choose one.
            stmt.bindLong(1, id);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        Integer type = entity.getType();
        if (type != null) {
            // Integer values are bound through bindLong, widening without loss.
            stmt.bindLong(3, type);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        // Same field-to-slot mapping as the DatabaseStatement overload; a change to one must be
        // copied to the other.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // The row id equals _id because _id is an INTEGER PRIMARY KEY. Writing it back lets later
        // update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Contact entity) {
        // Dereferences the entity, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh and update an already loaded Contact in place.
        return true;
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Argument order matches the Contact constructor: offset + 0 is _id and offset + 8 is
        // REMARK. offset shifts all of them when the contact's columns start later in the row.
        return new Contact(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of the given instance, turning NULL columns into null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNick(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // isNull is checked because getInt cannot return null; without the check, a NULL status
        // would come back as a number.
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column is read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
