/*
 * Unpacks 7z archives from a file path or from an asset; both routes feed one extractor that
 * writes every entry under the output folder. Each public method returns false on a logged
 * IOException or on an entry that would land outside the folder, and true otherwise.
 */
package ctrip.android.pkg.util;

import android.content.Context;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ctrip.foundation.util.LogUtil;

/**
 * Extracts 7z archives (package files) from a file or from the APK's assets into a folder.
 */
public class Un7zUtil {

    public static boolean extract7z(String filePath, String outPath) {
        // try-with-resources closes the archive even when extraction fails.
        try (SevenZFile sevenZFile = new SevenZFile(new File(filePath))) {
            return extract(sevenZFile, outPath);
        } catch (IOException e) {
            LogUtil.e("Un7zUtil", "extract7z failed: " + filePath, e);
            return false;
        }
    }

    public static boolean extractAssets(Context context, String assetPath, String outPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // SevenZFile needs random access, which an asset stream lacks, so the whole asset is
            // buffered in memory and read through a seekable in-memory channel.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            try (SevenZFile sevenZFile = new SevenZFile(new SeekableInMemoryByteChannel(bytes.toByteArray()))) {
                return extract(sevenZFile, outPath);
            }
        } catch (IOException e) {
            LogUtil.e("Un7zUtil", "extractAssets failed: " + assetPath, e);
            return false;
        }
    }

    private static boolean extract(SevenZFile sevenZFile, String outPath) throws IOException {
        File outDir = new File(outPath);
        // The trailing separator keeps a sibling folder such as "out2" from passing the prefix
        // test for "out".
        String root = outDir.getCanonicalPath() + File.separator;
        SevenZArchiveEntry entry;
        while ((entry = sevenZFile.getNextEntry()) != null) {
            File target = new File(outDir, entry.getName());
            // An entry whose name resolves outside the folder, such as "../x", stops the whole
            // extraction with false; entries written before it stay on disk.
            if (!target.getCanonicalPath().startsWith(root)) {
                return false;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Creates missing parent folders for nested names even when the archive has no
            // directory entries for them.
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns only the bytes of the current entry, so the loop ends at that
                // entry's end; an empty entry yields an empty file.
                while ((n = sevenZFile.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
