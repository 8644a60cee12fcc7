/*
 * File and URI helpers for the IM module: an extension-to-MIME table that gates which files can be
 * sent, path and name parsing, size formatting, copy, delete and unzip operations, and resolution
 * of content URIs to file paths. getPathFromContentUri routes document URIs by authority, uses
 * getAllSdPaths for non-primary volumes and falls back to getDataColumn, which queries the
 * provider's _data column. The string copyFile creates the target through getFile and then
 * delegates to the channel-based copyFile. Most methods catch their own exceptions and report
 * failure through false, null, "" or 0, while unZipFile passes ZipException and IOException on to
 * its caller.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * Base folders under external storage, fixed when the class loads; FOLDER is not final, and
     * deleteFileFromSdcard resolves its paths against it.
     */
    public static String FOLDER = Environment.getExternalStorageDirectory().getPath()
            + "/Ctrip/";
    public static final String CACHE_FOLDER = Environment.getExternalStorageDirectory().getPath()
            + "/Ctrip/cache/";
    public static final String MEDIA_FOLDER = Environment.getExternalStorageDirectory().getPath()
            + "/Ctrip/Media/";

    public static final String SDCARD_MOUNTED = "mounted";
    public static final String DATA_TYPE_PDF = "application/pdf";
    public static final String DATA_TYPE_EXCEL = "application/vnd.ms-excel";
    public static final String DATA_TYPE_WORD = "application/msword";
    /**
     * Keys are matched exactly and case-sensitively, so "PDF" or "7z" find nothing; several keys
     * share one MIME type.
     */
    public static Map<String, String> canSendFiles;

    static {
        canSendFiles = new HashMap<>();
        if (canSendFiles == null) {
            canSendFiles = new HashMap<>();
        }
        canSendFiles.put("pdf", DATA_TYPE_PDF);
        canSendFiles.put("doc", DATA_TYPE_WORD);
        canSendFiles.put("docx", DATA_TYPE_WORD);
        canSendFiles.put("xls", DATA_TYPE_EXCEL);
        canSendFiles.put("xlsx", DATA_TYPE_EXCEL);
        canSendFiles.put("ppt", "application/vnd.ms-powerpoint");
        canSendFiles.put("pptx", "application/vnd.ms-powerpoint");
        canSendFiles.put("png", "image/png");
        canSendFiles.put("jpg", "image/jpeg");
        canSendFiles.put("jpeg", "image/jpeg");
        canSendFiles.put("gif", "image/gif");
        canSendFiles.put("image", "svg+xml");
        canSendFiles.put("7Z", "application/x-7z-compressed");
        canSendFiles.put("rar", "application/x-rar");
        canSendFiles.put("zip", "application/zip");
        canSendFiles.put("tar", "application/tar");
        canSendFiles.put("xml", "application/xml");
        canSendFiles.put("csv", "text/csv");
        canSendFiles.put("html", "text/html");
        canSendFiles.put("txt", "text/plain");
        canSendFiles.put("rtf", "application/rtf");
        canSendFiles.put("msg", "application/msg");
        canSendFiles.put("pmml", "application/pmml");
        canSendFiles.put("model", "application/model");
    }

    public static boolean canSendFile(String filePath) {
        // The whole string must equal a key: "pdf" gives true, "a.pdf" gives false, so the
        // argument has to be an extension such as getFileType returns.
        return !TextUtils.isEmpty(filePath) && canSendFiles.containsKey(filePath);
    }

    public static boolean copyFile(String source, String target) {
        File sourceFile = new File(source);
        File targetFile = getFile(target);
        // A missing source counts as success with nothing copied; otherwise getFile must create
        // the target and its parent folders before the channel copy runs.
        return !sourceFile.exists() || (targetFile != null && copyFile(sourceFile, targetFile));
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing, the delete fails or a SecurityException is thrown.
        boolean isDelete = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                isDelete = file.delete();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isDelete;
    }

    public static void deleteFileFromSdcard(String path) {
        try {
            // The path is appended directly to FOLDER, which already ends in a slash; a directory
            // is removed only if empty, since File.delete fails otherwise, and the result is
            // ignored.
            File dir = new File(FOLDER + path);
            if (dir != null && dir.exists()) {
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFolderAndFile(File file) {
        // A path that is neither a file nor a directory, e.g. a missing one, is left alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children go first, depth-first, because File.delete only removes empty directories.
            for (File file1 : files) {
                deleteFolderAndFile(file1);
            }
            file.delete();
        }
    }
    /**
     * 将文件大小转为用户可读格式
     */
    public static String formatFileSize(long l) {
        // "#.00" always gives two decimals but no forced integer digit: 500 gives "500.00B", 1536
        // gives "1.50K", 0 gives ".00B".
        DecimalFormat decimalformat = new DecimalFormat("#.00");
        if (l < 1024L) {
            return decimalformat.format((double) l) + "B";
        }
        // 0x100000 is 1 MiB and 0x40000000 is 1 GiB; each branch divides by the unit just below
        // its bound, e.g. 3145728 gives "3.00M".
        if (l < 0x100000L) {
            return decimalformat.format((double) l / 1024D) + "K";
        }
        if (l < 0x40000000L) {
            return decimalformat.format((double) l / 1048576D) + "M";
        } else {
            return decimalformat.format((double) l / 1073741824D) + "G";
        }
    }

    public static String generateFileMediaType(String type) {
        // Unknown, null or empty types fall back to "text/plain".
        if (!TextUtils.isEmpty(type) && canSendFiles.containsKey(type)) {
            return canSendFiles.get(type);
        } else {
            return "text/plain";
        }
    }

    public static String[] getAllSdPaths(Context context) {
        String[] paths = null;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is reached by reflection; if it is absent or throws, null is returned
            // and callers must check for it.
            Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return paths;
    }

    /**
     * Returns the _data value of the first row, or null when the provider gives no cursor, no rows
     * or no _data column (getColumnIndexOrThrow's IllegalArgumentException is swallowed); the
     * cursor is closed in finally on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (IllegalArgumentException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    public static File getFile(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            // A bare name such as "a.txt" has no parent, so getParentFile() is null, the NPE is
            // caught and null is returned; an existing file is returned untouched, not truncated.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }


    /**
     * 通过getFileNameWithSuffix和getFileName来得到的文件名不同，
     * getFileNameWithSuffix是完整的文件名，getFileName是不包含文件后缀名的文件名
     */
    public static String getFileName(String fullFilePath) {
        if (TextUtils.isEmpty(fullFilePath)) {
            return "";
        }
        // For "/sdcard/a/b.txt", iPos is 10 and iLen is 11, giving "b"; no dot, or a dot only
        // before the last slash (iPos > iLen), gives "".
        int iPos = fullFilePath.lastIndexOf("/") + 1;
        int iLen = fullFilePath.lastIndexOf(".");
        if (iPos > iLen || iLen < 0) {
            return "";
        }
        return fullFilePath.substring(iPos, iLen);
    }

    public static String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // With no slash lastIndexOf returns -1, the start becomes 0 and the whole string is
        // returned; an empty path gives null, unlike getFileName's "".
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    /**
     * 根据文件路径获取文件大小，单位B
     */
    public static long getFileSize(String path) {
        long size = 0;
        File file = new File(path);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // For a regular file available() reports the remaining bytes, i.e. the whole size
                // at offset 0; if opening or reading throws, the fallback reads the file byte by
                // byte into memory and counts it, and a second failure leaves 0, as does a missing
                // file.
                size = fis.available();
                fis.close();
            } catch (IOException ignore) {
                //有些文件size()无法获取大小,使用字节流read无法获取
                try {
                    FileInputStream inputStream = new FileInputStream(path);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int c;
                    while ((c = inputStream.read()) != -1) {
                        bos.write(c);
                    }
                    size = bos.toByteArray().length;
                } catch (Exception e) {
                }
            }
        }
        return size;
    }

    /**
     * 返回文件后缀名，不包含 “.”
     */
    public static String getFileType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Text after the last dot: "a/b.tar.gz" gives "gz", "readme" gives "", "name." gives "".
        int type = filePath.lastIndexOf('.');
        if (type <= -1) {
            return "";
        }
        return filePath.substring(type + 1);
    }

    @SuppressLint("NewApi")
    public static String getPathFromContentUri(Context context, Uri uri) {
        String filePath = "";
        if (context == null || uri == null) {
            return filePath;
        }
        // Document URIs are resolved by their authority; other URIs go by scheme, with file URIs
        // used directly and anything else queried for _data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                String[] split = docId.split(":");
                if (split.length >= 2) {
                    // The docId has the form volume:relative path, e.g. "primary:DCIM/x.jpg"
                    // resolves to the external storage root plus "/DCIM/x.jpg".
                    if ("primary".equalsIgnoreCase(split[0])) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        // For another volume each non-primary mount path is tried in order and the
                        // first where the file exists is returned; if none matches, filePath stays
                        // "".
                        String[] paths = FileUtil.getAllSdPaths(context);
                        if (paths != null && paths.length > 0) {
                            for (int i = 0; i < paths.length; i++) {
                                if (!TextUtils.isEmpty(paths[i])
                                        && !paths[i].equalsIgnoreCase(
                                        Environment.getExternalStorageDirectory().getPath())) {
                                    String destPath = paths[i] + "/" + split[1];
                                    File destFile = new File(destPath);
                                    if (destFile.exists()) {
                                        return destPath;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                try {
                    // The downloads docId must be numeric; otherwise Long.valueOf throws
                    // NumberFormatException, which is caught, leaving "".
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isMediaDocument(uri)) {
                // Media docIds look like "image:42"; the number after the colon becomes the _id
                // selection argument on the matching MediaStore table.
                String[] split = docId.split(":");
                if (split.length >= 2) {
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (("video").equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if (("audio").equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id=?";
                    String[] selectionArgs = {split[1]};
                    // For a type other than image, video or audio, contentUri stays null and the
                    // query is skipped.
                    if (contentUri != null) {
                        filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                    }
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            filePath = getDataColumn(context, uri, null, null);
        }
        // getDataColumn may have returned null here, so callers must handle null as well as "".
        return filePath;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isFileExist(String path) {

        return (new File(path)).exists();
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 解压缩功能. 将zipFile文件解压到folderPath目录下.
     */
    public static void unZipFile(File zipFile, File folderPath) throws ZipException, IOException {
        // One 8 KiB buffer is reused for every entry.
        final int BUFF_SIZE = 8 * 1024;
        byte[] buf = new byte[BUFF_SIZE];
        ZipFile zfile = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zfile.entries();
        ZipEntry ze;
        while (zList.hasMoreElements()) {
            ze = zList.nextElement();
            // skip entries that would escape the target folder
            if (ze.getName() != null && (ze.getName().contains("../") || ze.getName().contains("..\\"))) {
                continue;
            }
            File fileFp = new File(
                    folderPath.getAbsolutePath() + File.separator + ze.getName());
            if (ze.isDirectory()) {
                fileFp.mkdirs();
                continue;
            }
            // Parent folders are created because a file entry may come before, or without, its
            // directory entry.
            if (!fileFp.getParentFile().exists()) {
                fileFp.getParentFile().mkdirs();
            }
            // FileOutputStream truncates any existing file; both streams are closed after each
            // entry, and an IOException propagates to the caller.
            OutputStream os = new FileOutputStream(fileFp);

            InputStream is = zfile.getInputStream(ze);
            int readLen = 0;
            while ((readLen = is.read(buf)) > 0) {
                os.write(buf, 0, readLen);
            }
            os.close();
            is.close();
        }
    }

    public static boolean copyFile(File src, File dst) {
        FileChannel in = null, out = null;
        try {
            // The target is created first; FileOutputStream then truncates it and transferFrom
            // copies in.size() bytes from position 0. A missing source throws
            // FileNotFoundException, caught as IOException, giving false.
            if (!dst.exists()) {
                dst.createNewFile();
            }
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            out.transferFrom(in, 0, in.size());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are ignored so that one failing close still lets the other channel
            // close; the return value reflects only the copy.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    public static boolean copyFile(InputStream srcStream, FileOutputStream dstStream) {
        // Copies in 10 KiB chunks until read returns -1; on success both streams are closed here,
        // so the caller must not use them again, and an IOException gives false.
        final int BUFFER_SIZE = 10 * 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int readNum = 0;
        try {
            while ((readNum = srcStream.read(buf)) != -1) {
                dstStream.write(buf, 0, readNum);
            }
            srcStream.close();
            dstStream.flush();
            dstStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
