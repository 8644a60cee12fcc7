/*
 * Collects common file-system work: finding or creating directories on external storage, recursive
 * delete, copy, listing, reading and writing UTF-8 text, and zip and unzip. Paths are mostly
 * resolved through getFile, which creates missing parent directories. Byte streaming goes through
 * copyFile(InputStream, OutputStream), which takes ownership of both streams and always closes
 * them. The application context comes from FoundationContextHolder, so the directory and asset
 * helpers need it to be set first. Failures are reported by returning false or null after printing
 * the stack trace; only unZipFile throws.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import ctrip.foundation.FoundationContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Evaluated once at class load from the shared external storage root. The trailing slash lets
     * MEDIA_FOLDER append its name without a separator.
     */
    public static final String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    public static final String MEDIA_FOLDER = FOLDER + "Media";

    /**
     * 应用的外部文件目录，没有时退回到FOLDER
     */
    public static File getExternalDir() {
        // A null type asks for the root of the app-specific external files directory.
        return getExternalDir(null);
    }

    public static File getExternalDir(String type) {
        Context context = FoundationContextHolder.getContext();
        // Falls back to the shared FOLDER when no context is set or when getExternalFilesDir
        // returns null, for example when external storage is unavailable. In that case type, when
        // given, becomes a subfolder.
        File dir = context == null ? null : context.getExternalFilesDir(type);
        if (dir == null) {
            dir = type == null ? new File(FOLDER) : new File(FOLDER, type);
        }
        // Creates the whole directory chain on first use, so callers can write into the returned
        // directory directly.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getExternalDirPath() {
        return getExternalDir().getAbsolutePath();
    }

    /**
     * Returns null for a null or empty path. Otherwise it prepares the path for writing by
     * creating any missing parent directories, but it never creates the file itself.
     */
    public static File getFile(String path) {
        if (StringUtil.emptyOrNull(path)) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 通过应用的FileProvider给外部应用的文件地址
     */
    public static Uri getFileUri(File file) {
        Context context = FoundationContextHolder.getContext();
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    public static boolean isFileExist(String path) {
        return !StringUtil.emptyOrNull(path) && new File(path).exists();
    }

    /**
     * 文件存在且不为空
     */
    public static boolean isFileExistPlus(String path) {
        if (!isFileExist(path)) {
            return false;
        }
        File file = new File(path);
        // A directory counts as present whatever it contains. A regular file must have a length
        // above zero, so an existing empty file gives false.
        return file.isDirectory() || file.length() > 0;
    }

    public static void deleteFolderAndFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Works depth-first: children are deleted before their directory, because File.delete only
        // removes empty directories. Individual delete failures are ignored, so a tree can end up
        // only partly removed.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or missing permission; the directory's own
            // delete then fails if it still has children.
            if (files != null) {
                for (File child : files) {
                    deleteFolderAndFile(child);
                }
            }
        }
        file.delete();
    }

    public static void delDir(String path) {
        if (!StringUtil.emptyOrNull(path)) {
            deleteFolderAndFile(new File(path));
        }
    }

    public static void delFile(String path) {
        // Uses the same recursive delete as delDir, so passing a directory path removes the whole
        // tree.
        delDir(path);
    }

    /**
     * 把目录下每个文件的相对路径和大小放入fileMap
     */
    public static void listFiles(File dir, Map<String, Number> fileMap) {
        // Keys are paths relative to dir and keep a leading separator. For example, dir /a and
        // file /a/b/c.txt give the key /b/c.txt, with the file's byte length as the value.
        // Directories are not recorded, and an empty or unreadable dir leaves fileMap unchanged.
        listFiles(dir, dir, fileMap);
    }

    private static void listFiles(File root, File dir, Map<String, Number> fileMap) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listFiles(root, file, fileMap);
            } else {
                // The substring is valid because every file found lies under root, so root's
                // absolute path is always a prefix of it.
                fileMap.put(file.getAbsolutePath().substring(root.getAbsolutePath().length()), file.length());
            }
        }
    }

    public static boolean copyFile(String source, String target) {
        // Both paths must be non-null, because new File throws NullPointerException on null.
        return copyFile(new File(source), new File(target));
    }

    public static boolean copyFile(File source, File target) {
        // Returns false before opening anything when the source is missing. The target's parent
        // directories are created so that a copy into a new folder succeeds.
        if (source == null || !source.exists() || target == null) {
            return false;
        }
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try {
            // Failures while opening, such as a target that cannot be created, are caught and
            // reported as false. Once both streams are open, the stream overload is responsible
            // for closing them.
            return copyFile(new FileInputStream(source), new FileOutputStream(target));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制完成后关闭两个流
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        // Copies in 10 KB chunks until read returns -1. Each chunk is written with its actual read
        // count, so short reads are handled.
        byte[] buf = new byte[10 * 1024];
        int readNum;
        try {
            while ((readNum = in.read(buf)) != -1) {
                out.write(buf, 0, readNum);
            }
            // Flushes so buffered bytes are pushed out before success is reported.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on success and on failure, so callers must not use them
            // afterward.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFolder(String source, String target) {
        File src = new File(source);
        // A missing source returns false without touching the target.
        if (!src.exists()) {
            return false;
        }
        if (!src.isDirectory()) {
            return copyFile(src, new File(target));
        }
        new File(target).mkdirs();
        boolean success = true;
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                // Uses &= rather than && so every remaining child is still copied after an earlier
                // failure, while any single failure makes the overall result false.
                success &= copyFolder(file.getAbsolutePath(), target + File.separator + file.getName());
            }
        }
        return success;
    }

    /**
     * 把assets下的目录复制到target
     */
    public static boolean copyAssetFolder(String assetPath, String target) {
        // Needs the context to be set. AssetManager.list returns an empty array for a file path,
        // which is how a file is told apart from a directory.
        AssetManager assets = FoundationContextHolder.getContext().getAssets();
        try {
            String[] names = assets.list(assetPath);
            // An empty listing is treated as a file and streamed to target, with parent
            // directories created by getFile. An empty asset directory also lands here; opening it
            // throws, so the call returns false.
            if (names == null || names.length == 0) {
                return copyFile(assets.open(assetPath), new FileOutputStream(getFile(target)));
            }
            new File(target).mkdirs();
            boolean success = true;
            for (String name : names) {
                // Asset paths always use '/', while target paths use the platform separator.
                success &= copyAssetFolder(assetPath + "/" + name, target + File.separator + name);
            }
            return success;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] readBinaryFromFile(String path) {
        // Returns null when the path is missing or reading fails. The whole file is read into
        // memory, so the file size is limited by the available heap.
        if (!isFileExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[10 * 1024];
            int readNum;
            while ((readNum = in.read(buf)) != -1) {
                out.write(buf, 0, readNum);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * UTF-8文本，文件不存在时返回""
     */
    public static String file2String(File file) {
        if (file == null) {
            return "";
        }
        byte[] bytes = readBinaryFromFile(file.getAbsolutePath());
        // A read error also yields "", so callers cannot tell an empty file from a missing or
        // unreadable one.
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String readFile(String path) {
        // path must be non-null even though a missing file gives "", because new File throws
        // NullPointerException on null.
        return file2String(new File(path));
    }

    public static boolean string2File(String text, String path) {
        File file = getFile(path);
        // Returns false for a null or empty path or for null text. Otherwise any existing content
        // is overwritten, and the method returns true only when the write completes.
        if (file == null || text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 追加写入
     */
    public static void writeToFile(String text, String path) {
        File file = getFile(path);
        if (file == null || text == null) {
            return;
        }
        OutputStream out = null;
        try {
            // The true argument opens the file in append mode, so repeated calls add to the end.
            // Errors are only printed, because nothing is returned.
            out = new FileOutputStream(file, true);
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 解压zipFile到folder，跳过跳出目标目录的条目
     */
    public static void unZipFile(File zipFile, File folder) throws IOException {
        // Unlike the other helpers, this one throws: open and extraction failures propagate as
        // IOException. The ZipFile is closed in finally either way.
        ZipFile zfile = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries whose names contain ../ or ..\ are skipped without any error, so the
                // output can hold fewer files than the archive.
                if (entry.getName().contains("../") || entry.getName().contains("..\\")) {
                    continue;
                }
                File target = new File(folder, entry.getName());
                // Directory entries only create folders. File entries get their parents created
                // through getFile, because an archive need not list a parent directory before its
                // files.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // copyFile closes both the entry stream and the output file. A false result
                // becomes an exception naming the entry, which stops extraction there and leaves
                // the entries already written in place.
                if (!copyFile(zfile.getInputStream(entry), new FileOutputStream(getFile(target.getAbsolutePath())))) {
                    throw new IOException("failed to extract " + entry.getName());
                }
            }
        } finally {
            zfile.close();
        }
    }

    /**
     * 把每个文件或目录（目录名作为根）压缩进zipPath
     */
    public static boolean zipFileAtPath(String[] sourcePaths, String zipPath) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(getFile(zipPath)));
            // Each source becomes a top-level entry named after its own file name. For example,
            // /x/logs (a directory holding a.txt) and /y/c.txt give the entries logs/a.txt and
            // c.txt. Two sources with the same name produce a duplicate entry, which
            // ZipOutputStream rejects with ZipException, so the call returns false.
            for (String sourcePath : sourcePaths) {
                File source = new File(sourcePath);
                zipFile(out, source, source.getName());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the ZipOutputStream writes the central directory; an archive that is never
            // closed cannot be read.
            closeQuietly(out);
        }
    }

    private static void zipFile(ZipOutputStream out, File file, String entryName) throws IOException {
        // Directories recurse so entry paths mirror the tree below the source. Empty directories
        // get no entry and do not appear in the archive.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Entry names always join with '/', as the zip format expects, whatever
                    // File.separator is.
                    zipFile(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[10 * 1024];
            int readNum;
            while ((readNum = in.read(buf)) != -1) {
                out.write(buf, 0, readNum);
            }
        } finally {
            // The input file is closed even when a write fails; closeEntry is only reached on
            // success.
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Closes while tolerating null and ignoring close failures, so a finally block never hides the
     * main result or return value.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
