/*
 * Reads ZIP archives given by file path. hasEntry scans the central directory through ZipFile for
 * a native library name under a prefix. unzip streams entries through ZipInputStream into an
 * output directory. unzip can keep only the entries under a name prefix and strip that prefix. It
 * skips any entry whose resolved path falls outside the directory and overwrites files that
 * already exist.
 */
package ctrip.android.basebusiness.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Sets the read buffer and the stream buffer sizes in unzip. The field is static and not
     * final, so a change affects every later call.
     */
    static int BUFFER_SIZE = 8192;

    public static boolean hasEntry(String zipFile, String prefix) throws IOException {
        ZipFile file = null;
        try {
            file = new ZipFile(zipFile);

            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                entryName = entryName == null ? "" : entryName;
                // Returns true at the first entry under prefix whose name ends in ".so". An empty
                // prefix matches any .so entry, and both tests are case-sensitive.
                if (entryName.startsWith(prefix) && entryName.endsWith(".so"))
                    return true;
            }
        } finally {
            // The finally block closes the archive on the early return and on exceptions, which
            // propagate to the caller.
            if (file != null)
                file.close();
        }
        return false;
    }

    public static void unzip(String zipPath, String outputDirectory) throws IOException {
        // An empty sub matches every entry name and turns off prefix stripping.
        unzip(zipPath, "", outputDirectory);
    }

    /**
     * Only entries whose names start with sub are extracted, with sub stripped from the output
     * path; an empty sub extracts everything. Every exception is printed and then thrown to the
     * caller as an IOException.
     */
    public static void unzip(String zipPath, String sub, String outputDirectory) throws IOException {
        try {
            byte[] _byte = new byte[BUFFER_SIZE];
            // The slash is appended so that entry names can be concatenated directly onto the
            // directory below.
            if (!outputDirectory.endsWith("/"))
                outputDirectory = outputDirectory + "/";
            File outputDir = new File(outputDirectory);
            if (!outputDir.isDirectory())
                outputDir.mkdirs();
            // 用于校验解压目标不超出输出目录
            String outputCanonicalPath = outputDir.getCanonicalPath() + File.separator;
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath), BUFFER_SIZE));
            try {
                ZipEntry zipEntry = null;
                boolean filterSub = sub.isEmpty() == false;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (!zipEntry.getName().startsWith(sub)) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String zipEntryName = zipEntry.getName();
                    if (filterSub) {
                        // Example: sub "lib/arm/" and entry "lib/arm/x/a.so" give "x/a.so". The
                        // entry "lib/arm/" itself becomes "", which resolves to the output
                        // directory and is skipped by the check below.
                        zipEntryName = zipEntry.getName().substring(sub.length(), zipEntry.getName().length());
                        System.out.println("----sub:" + zipEntryName);
                    }
                    String _outputPath = outputDirectory + zipEntryName;
                    File entryObject = new File(_outputPath);
                    // Example: an entry named "../a.so" resolves outside the output directory, so
                    // it is skipped without being written.
                    if (!entryObject.getCanonicalPath().startsWith(outputCanonicalPath)) {
                        zipInputStream.closeEntry();
                        continue;
                    }

                    System.out.println("----------CtripSO:" + _outputPath + "，" + entryObject.exists() + "," + entryObject.canWrite());

                    if (zipEntry.isDirectory()) {
                        if (!entryObject.isDirectory())
                            entryObject.mkdirs();
                        continue;
                    }
                    File entryObjectParent = entryObject.getParentFile();
                    if (entryObjectParent != null && !entryObjectParent.isDirectory())
                        entryObjectParent.mkdirs();

                    // An existing file is deleted and then reopened without append, so each
                    // extracted file fully replaces what was there.
                    if (entryObject.exists())
                        System.out.println("----------CtripSO: delete:" + entryObject.delete());

                    FileOutputStream fileOutputStream = new FileOutputStream(entryObject, false);
                    BufferedOutputStream _bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

                    try {
                        int num;
                        // ZipInputStream.read returns -1 at the end of the current entry rather
                        // than the end of the archive, so this loop copies exactly one entry.
                        while ((num = zipInputStream.read(_byte, 0, BUFFER_SIZE)) != -1)
                            _bufferedOutputStream.write(_byte, 0, num);
                        zipInputStream.closeEntry();
                    } finally {
                        // Flushing and closing run even when reading the entry throws, so the file
                        // handle is released before the outer catch reports the error.
                        _bufferedOutputStream.flush();
                        _bufferedOutputStream.close();
                        fileOutputStream.close();
                    }
                }
            } finally {
                zipInputStream.close();
            }
        } catch (Exception _Ex) {
            _Ex.printStackTrace();
            // IOExceptions are rethrown unchanged, and any other exception is wrapped, so callers
            // only need to handle IOException.
            if (_Ex instanceof IOException)
                throw (IOException) _Ex;
            throw new IOException(_Ex);
        }

    }

}
