/*
 * Packs and unpacks archives on local disk. unzipFile reads the first two bytes of a file to pick
 * between a 7z extractor and the stream-based Unzip, which passes every entry name through newFile
 * so that no entry resolves outside the target folder. zip walks a source file or folder
 * recursively through zipFileOrDirectory, naming entries by their path relative to the source.
 * copyInputStreamToFile and deleteDirectory are standalone helpers for writing a stream to a file
 * and removing a folder tree.
 */
package ctrip.android.pkg.util;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final int BUFFER_SIZE = 65536;

    /**
     * 通过流的方式解压
     *
     * @param sourceZip 解压的zip文件
     * @param releaseTo 指定解压到的文件夹中
     */
    public static void Unzip(File sourceZip, File releaseTo) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceZip)));
            ZipEntry ze = null;
            // Errors are caught per entry, so a bad entry is logged and skipped while extraction
            // continues; a failure opening the file or reading entries ends the whole call, and no
            // error reaches the caller.
            while ((ze = zis.getNextEntry()) != null) { // 下一入口
                try {
                    String entryInfo = "= " + ze; // debug time
                    byte[] buffer = new byte[4096];
                    // Resolving the path before any write means a rejected entry creates neither
                    // folders nor files.
                    File outFile = newFile(releaseTo, ze);
                    if (ze.isDirectory()) {// 入口为目录
                        // 如果文件夹不存在，则创建新的目录
                        if (!outFile.isDirectory() && !outFile.mkdirs()) {
                            throw new IOException("Failed to create directory " + outFile);
                        }
                    } else {
                        // 将文件写到指定的位置
                        File parent = outFile.getParentFile();
                        // Parent folders are created here too, since an archive may list a file
                        // before, or without, an entry for its folder.
                        if (!parent.isDirectory() && !parent.mkdirs()) {
                            throw new IOException("Failed to create directory " + parent);
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        BufferedOutputStream bout = new BufferedOutputStream(fout, 4096);
                        int len = 0;
                        // Reads until the end of the current entry, not of the whole archive,
                        // because ZipInputStream returns -1 at each entry boundary.
                        while ((len = zis.read(buffer, 0, 4096)) != -1) {
                            bout.write(buffer, 0, len);
                        }
                        // 关闭缓冲流，写出剩余数据并关闭文件
                        bout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zis.closeEntry();
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        FileOutputStream fos = null;
        FileChannel filecChannel = null;
        try {
            fos = new FileOutputStream(file);
            filecChannel = fos.getChannel();
            byte[] tmp = new byte[BUFFER_SIZE];
            int length = 0;
            // Copies in 64 KB chunks through the file channel, stopping when read returns 0 or
            // less. The input stream is closed here as well, so the caller must not reuse it.
            while ((length = inputStream.read(tmp)) > 0) {
                filecChannel.write(ByteBuffer.wrap(tmp, 0, length));
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (filecChannel != null) {
                filecChannel.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static void deleteDirectory(File file) {
        // listFiles returns null for a missing path or a plain file, in which case nothing is
        // deleted, not even a plain file passed in.
        File files[] = file.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDirectory(files[i]);
            } else {
                files[i].delete();
            }
        }
        file.delete();
    }

    // 判断zip中的入口定位(canonical)是否位于该文件夹(destinationDir)下
    private static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
        File destFile = new File(destinationDir, zipEntry.getName());
        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();
        // Appending the separator keeps a sibling sharing the prefix out: with destination
        // /data/out, the entry ../outx resolves to /data/outx, which starts with /data/out but not
        // /data/out/, so it is rejected; an entry naming the destination itself is rejected too.
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        return destFile;
    }


    public static void unzipFile(File zip, File target) {
        if (!zip.exists())
            return;

        try {
            InputStream in = new FileInputStream(zip);
            // Only the first two bytes are inspected: 7z selects the 7z extractor, PK the zip
            // reader, and any other header leaves the target untouched.
            byte[] src = new byte[2];
            // 检查压缩文件类型
            if (in.read(src) != -1) {
                if ((src[0] == '7') && (src[1] == 'z')) {
                    LogUtil.i("Unzip", "File zip tpe: 7z");
                    // 压缩格式为7z
                    if (Un7zUtil.extract7z(zip.getAbsolutePath(), target.getAbsolutePath())) {
                        LogUtil.i("Unzip", "7z upZip success");
                    } else {
                        LogUtil.e("Unzip", "7z upZip failed");
                    }
                } else if ((src[0] == 'P') && (src[1] == 'K')) {
                    LogUtil.i("Unzip", "File zip tpe: zip");
                    // 压缩格式为ZIP
                    Unzip(zip, target);
                }
            }
            // The probe stream is closed only after extraction, which reads the archive by path
            // through its own stream.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean zip(String source, String targetFileName) {
        boolean isZipOK = false;
        if (StringUtil.emptyOrNull(source) || StringUtil.emptyOrNull(targetFileName))
            return false;
        ZipOutputStream zos = null;
        try {
            File targetZipFile = new File(targetFileName);
            File sourceFileDir = new File(source);
            zos = new ZipOutputStream(new FileOutputStream(targetZipFile));
            // A single source file becomes one top-level entry; for a folder its children are
            // added, so the folder's own name does not appear in entry paths.
            if (sourceFileDir.isFile()) {
                zipFileOrDirectory(zos, sourceFileDir, "");
            } else {
                File sourceFileArray[] = sourceFileDir.listFiles();
                if (sourceFileArray != null) {
                    for (int i = 0; i < sourceFileArray.length; ++i) { // 循环源目录下的文件或文件夹
                        zipFileOrDirectory(zos, sourceFileArray[i], "");
                    }
                }
            }
            // True once the walk finishes, even if individual files failed, because
            // zipFileOrDirectory catches its own IOExceptions.
            isZipOK = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isZipOK;
    }

    private static void zipFileOrDirectory(ZipOutputStream zos, File fileOrDirectory, String curPath) throws IOException {

        FileInputStream fis = null;
        try {

            if (!fileOrDirectory.isDirectory()) { // 压缩文件

                byte[] buffer = new byte[4096];

                int bytes_read;
                fis = new FileInputStream(fileOrDirectory);
                // Entry names use forward slashes built from curPath, e.g. file b.txt inside
                // top-level folder a becomes a/b.txt.
                ZipEntry anEntry = new ZipEntry(curPath + fileOrDirectory.getName());// 在压缩目录中文件的名字
                zos.putNextEntry(anEntry);
                while ((bytes_read = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, bytes_read);
                }
                zos.closeEntry();

            } else { // 压缩目录

                // Empty folders produce no entry, so they are absent from the archive.
                File[] fileArray = fileOrDirectory.listFiles();

                if (fileArray != null)
                    for (int i = 0; i < fileArray.length; ++i) { // 递归
                        zipFileOrDirectory(zos, fileArray[i], curPath + fileOrDirectory.getName() + "/");
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
