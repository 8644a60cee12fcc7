/*
 * Keeps an in-memory index beside the files: entries maps each relative entry path to its byte
 * size in access order, size is their sum, and editing holds the entries with an open Editor. open
 * rebuilds the index from disk, and get hands out a Snapshot of input streams. edit hands out an
 * Editor whose commit or abort comes back through completeEdit, which installs the new files and
 * then trims. The cache's monitor guards all index state, and Editor reaches it through the
 * synchronized completeEdit.
 */
package ctrip.foundation.filestorage.lrucache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按"目录/文件名"存取的有限大小磁盘缓存。每项有valueCount个值，存为directory/folder/key.i；
 * 写入先到.tmp文件，commit时替换。总大小超过maxSize时按最近最少使用删除。
 * 使用顺序记在文件的修改时间里，重新打开时据此恢复。
 */
public final class DiskLruCache {

    /**
     * Marks value files not yet committed; load deletes any it finds, so an edit cut off by a
     * crash leaves nothing behind.
     */
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * 相对路径（folder/key）到总大小，按访问顺序
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Entries with an Editor not yet committed or aborted; these can be neither removed nor
     * trimmed, and a second edit of one gets null.
     */
    private final Set<String> editing = new HashSet<>();
    /**
     * Sum of the registered entry sizes; files of incomplete entries are not counted.
     */
    private long size;
    /**
     * Set by close; get, edit, remove and flush then throw IllegalStateException.
     */
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * The directory is created before load lists it, so the returned cache already knows every
     * complete entry on disk.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        directory.mkdirs();
        cache.load();
        return cache;
    }

    /**
     * 扫描目录，完整的项按修改时间从旧到新登记，未提交的临时文件删除
     */
    private void load() {
        List<File> files = new ArrayList<>();
        collect(directory, files);
        final Map<String, Long> modified = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, Long> sizes = new LinkedHashMap<>();
        for (File file : files) {
            String name = relativePath(file);
            // A leftover tmp file belongs to an edit that never committed.
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
                continue;
            }
            // Files without a dot are not value files; they stay on disk and are never counted.
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                continue;
            }
            // The entry is the path up to the last dot, so "img/k.0" and "img/k.1" both count
            // toward "img/k".
            String entry = name.substring(0, dot);
            counts.put(entry, (counts.containsKey(entry) ? counts.get(entry) : 0) + 1);
            sizes.put(entry, (sizes.containsKey(entry) ? sizes.get(entry) : 0L) + file.length());
            // An entry's age is that of its newest value file.
            modified.put(entry, Math.max(modified.containsKey(entry) ? modified.get(entry) : 0L, file.lastModified()));
        }
        List<String> names = new ArrayList<>(modified.keySet());
        // Oldest entries are inserted first and so become the eldest in the access-ordered map,
        // the first that trimToSize drops.
        names.sort(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(modified.get(a), modified.get(b));
            }
        });
        for (String entry : names) {
            // With valueCount 2, an entry with only "k.0" on disk is skipped: its file stays but
            // is neither served nor counted.
            if (counts.get(entry) == valueCount) {
                entries.put(entry, sizes.get(entry));
                size += sizes.get(entry);
            }
        }
    }

    private void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, out);
            } else {
                out.add(file);
            }
        }
    }

    private String relativePath(File file) {
        // Strips the cache directory and one separator, so a file at directory/img/k.0 becomes
        // "img/k.0".
        return file.getAbsolutePath().substring(directory.getAbsolutePath().length() + 1);
    }

    private static String entryName(String folder, String key) {
        // A null or empty folder puts the entry directly in the cache directory.
        return folder == null || folder.length() == 0 ? key : folder + File.separator + key;
    }

    private File valueFile(String entry, int index) {
        // Entry "img/k" with index 1 is the file img/k.1.
        return new File(directory, entry + "." + index);
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized Snapshot get(String folder, String key) throws IOException {
        checkNotClosed();
        String entry = entryName(folder, key);
        // get() also moves the entry to the most recently used end
        if (entries.get(entry) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(valueFile(entry, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            return null;
        }
        // Touching the files records this use on disk, so load rebuilds the same order after the
        // cache is reopened.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            valueFile(entry, i).setLastModified(now);
        }
        // The caller owns the streams and must close the Snapshot.
        return new Snapshot(ins);
    }

    /**
     * 同一项正在编辑时返回null
     */
    public synchronized Editor edit(String folder, String key) throws IOException {
        checkNotClosed();
        String entry = entryName(folder, key);
        if (editing.contains(entry)) {
            return null;
        }
        // The mark lasts until the Editor commits or aborts; edit works for new and existing keys
        // alike.
        editing.add(entry);
        return new Editor(entry);
    }

    public synchronized boolean remove(String folder, String key) throws IOException {
        checkNotClosed();
        String entry = entryName(folder, key);
        // An entry being edited cannot be removed, and the call reports false.
        if (editing.contains(entry)) {
            return false;
        }
        Long entrySize = entries.remove(entry);
        if (entrySize == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            valueFile(entry, i).delete();
        }
        size -= entrySize;
        return true;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // flush only trims, because every value file is already written by the time it is
        // committed.
        trimToSize();
    }

    public synchronized void close() throws IOException {
        // Only marks the cache closed; open Snapshots and Editors are untouched.
        closed = true;
    }

    /**
     * 删除全部缓存文件，缓存仍可继续使用
     */
    public synchronized void delete() throws IOException {
        // Works even after close; editing is left as it is, so an open Editor can still commit
        // afterwards.
        deleteContents(directory);
        entries.clear();
        size = 0;
        directory.mkdirs();
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied first because File.delete removes only empty directories.
                deleteContents(file);
            }
            file.delete();
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
        // Walks from least to most recently used. With maxSize 100 and size 130, eldest entries of
        // 20 and 15 are both removed, leaving 95. Entries under edit are passed over, so size can
        // stay above the limit.
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            if (editing.contains(eldest.getKey())) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                valueFile(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            iterator.remove();
        }
    }

    private synchronized void completeEdit(String entry, boolean success) throws IOException {
        // The editing mark is cleared first, so even a failed commit frees the entry for the next
        // edit.
        editing.remove(entry);
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                // Commit needs a tmp file for every index; one missing value turns the commit into
                // an abort.
                if (!new File(directory, entry + "." + i + TMP_SUFFIX).exists()) {
                    success = false;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                new File(directory, entry + "." + i + TMP_SUFFIX).delete();
            }
            return;
        }
        long entrySize = 0;
        for (int i = 0; i < valueCount; i++) {
            File clean = valueFile(entry, i);
            // The old value is deleted first because File.renameTo may fail when the target
            // exists.
            clean.delete();
            if (!new File(directory, entry + "." + i + TMP_SUFFIX).renameTo(clean)) {
                throw new IOException("rename failed: " + clean);
            }
            entrySize += clean.length();
        }
        Long old = entries.put(entry, entrySize);
        // Size changes by the difference: replacing a 100-byte entry with 150 bytes adds 50.
        size += entrySize - (old == null ? 0 : old);
        // Trimming after every commit keeps size at or below maxSize, apart from entries still
        // under edit.
        trimToSize();
    }

    /**
     * 一项各个值的读取流
     */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        /**
         * index runs from 0 to valueCount - 1.
         */
        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public void close() throws IOException {
            for (InputStream in : ins) {
                in.close();
            }
        }

        @Override
        public String toString() {
            return "Snapshot" + Arrays.toString(ins);
        }
    }

    /**
     * 一项的写入，commit后生效，abort放弃
     */
    public final class Editor {
        private final String entry;
        /**
         * Lets commit or abort take effect once; any later call does nothing.
         */
        private boolean done;

        private Editor(String entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            File tmp = new File(directory, entry + "." + index + TMP_SUFFIX);
            // Creates the entry's folder, which does not yet exist when the folder is new.
            tmp.getParentFile().mkdirs();
            return new FileOutputStream(tmp);
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(entry, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(entry, false);
            }
        }
    }
}
