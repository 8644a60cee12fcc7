/*
 * Exercises DiskLruCache in a temporary directory whose limit lets two 100-byte entries stay but
 * not three. Reading an entry makes it recent, so the third write evicts the entry not touched
 * since it was written. It then checks that a key being edited cannot get a second Editor and that
 * the size and entries come back when the directory is opened again.
 */
package ctrip.foundation.filestorage.lrucache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class DiskLruCacheTest {

    /**
     * Writes size zero bytes as value 0 of the entry and commits it.
     */
    private static void put(DiskLruCache cache, String folder, String key, int size) throws Exception {
        DiskLruCache.Editor editor = cache.edit(folder, key);
        OutputStream out = editor.newOutputStream(0);
        out.write(new byte[size]);
        out.close();
        editor.commit();
    }

    @Test
    public void leastRecentlyUsedEntriesGoFirstAndEntriesSurviveReopening() throws Exception {
        File dir = Files.createTempDirectory("lru").toFile();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 250);
        put(cache, "a", "one", 100);
        put(cache, "a", "two", 100);
        // Reading "one" makes it more recent than "two"; closing releases the snapshot.
        cache.get("a", "one").close();
        // A null folder is accepted as well as a named one.
        put(cache, null, "three", 100);

        // 3 * 100 = 300 exceeds 250, so the least recently used entry, "two", goes and 200 remain.
        assertNull(cache.get("a", "two"));
        assertNotNull(cache.get("a", "one"));
        assertEquals(200, cache.size());

        DiskLruCache.Editor editor = cache.edit("a", "one");
        // null while the first Editor for the same key is still open.
        assertNull(cache.edit("a", "one"));
        // Aborting leaves the committed value in place, so the size stays 200 after reopening.
        editor.abort();
        cache.close();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 250);
        assertEquals(200, reopened.size());
        assertNotNull(reopened.get(null, "three"));
    }
}
