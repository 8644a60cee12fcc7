/*
 * Round-trips a plain bean through the common database from DbManage: create a table, save, read
 * all, load by id, update, query raw rows, and delete. The table is made by SQL inside one
 * transaction, with columns named after DriverNote's fields, so the saves and reads map the bean's
 * public fields by name.
 */
package ctrip.business.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DbManageTest {

    /**
     * The id, title and count fields match the table's columns, including the autoincrement
     * primary key id.
     */
    public static class DriverNote {
        public long id;
        public String title;
        public int count;
    }

    @Test
    public void storesUpdatesQueriesAndDeletesBeansInTheCommonDatabase() throws Exception {
        final DB db = DbManage.getInstance(RuntimeEnvironment.getApplication(), DbManage.DBType.DB_Common);
        // The table is created through SQL inside doInOneTx, so it exists before the first
        // saveInTx.
        db.doInOneTx(d -> db.excuteBySql(d, "create table DriverNote (id integer primary key autoincrement, title text, count integer)"));

        DriverNote note = new DriverNote();
        // The apostrophes check that a quoted title is stored and read back intact.
        note.title = "O'Brien's car";
        note.count = 3;
        db.saveInTx(note);

        ArrayList<DriverNote> all = db.selectAll(DriverNote.class);
        assertEquals(1, all.size());
        assertEquals("O'Brien's car", all.get(0).title);

        // The id comes from selectAll because the saved bean's own id field is not read back here.
        DriverNote stored = db.getBeanById(DriverNote.class, all.get(0).id);
        stored.count = 5;
        db.updateInTx(stored);
        ArrayList<Object> rows = db.queryBySql("select title, count from DriverNote");
        assertEquals(1, rows.size());
        // queryBySql returns each row as a Map whose values compare as strings, so the updated
        // count is "5", not 5.
        assertEquals("5", ((Map<?, ?>) rows.get(0)).get("count"));

        db.deleteInTx(stored);
        assertTrue(db.selectAll(DriverNote.class).isEmpty());
        try {
            // Loading a deleted id throws SqliteException instead of returning null; reaching fail
            // means the row survived.
            db.getBeanById(DriverNote.class, stored.id);
            fail("a deleted row is still found");
        } catch (SqliteException expected) {
        }
    }
}
