/*
 * Static file helpers for the hybrid module: resolving its work directories, checking and creating
 * paths, reading assets or disk files into strings or streams, copying single files, assets and
 * whole folder trees, and deleting trees recursively. Most methods catch their own exceptions,
 * print or log them, and report failure through a false, null or empty-string result instead of
 * throwing; copyFile(File, File) rethrows as IOException. copyFolder recurses and hands each plain
 * file to copyFile(String, String), which prepares the target with getFile and then copies through
 * file channels. Messages go through Hybridv3LogUtils under this class's tag.
 */
package ctrip.android.view.hybrid3.util;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.view.h5.url.H5URL;
import ctrip.foundation.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Tag given to Hybridv3LogUtils.log for every message from this class.
     */
    private static final String tag = "CtripHybrid3-FileUtils";

    /**
     * The result is used as a bare prefix, e.g. by PackerUtils.disablePackerRead, which appends a
     * relative file path to it without adding a separator.
     */
    public static String getHybridWorkPath() {
        return H5URL.getHybridWebappAbsolutePath();
    }

    /**
     * The result is the external dir path, a separator and CTRIP, with no trailing separator.
     */
    public static String getExternalHybridWorkPath() {
        return FileUtil.getExternalDirPath() + File.separator + "CTRIP";
    }

    /**
     * A null path makes the File constructor throw; that exception is caught and reported as
     * false.
     */
    public static boolean isFileExist(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the directory and any missing parents when the path is not already a directory. True
     * only means no exception was thrown; the outcome of mkdirs does not change it.
     */
    public static boolean createDir(String path) {
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a text asset line by line as UTF-8 and rejoins the lines with CRLF, so every line, the
     * last one included, ends in \r\n whatever the asset used; e.g. "a\nb" comes back as
     * "a\r\nb\r\n". A null or empty name, or a failed open or read, gives whatever was read so
     * far, which is an empty string when nothing was read.
     */
    public static String readFromAssetsFile(Context context, String filename) {
        String nl = "\r\n";
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        if (filename == null || filename.length() < 1) {
            Hybridv3LogUtils.log(tag, "filename is null.");
        } else {
            try {
                is = context.getResources().getAssets().open(filename);
                isr = new InputStreamReader(is, "utf-8");
                br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    builder.append(line).append(nl);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                Hybridv3LogUtils.log(tag, e2.getMessage(), e2);
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Opens the file and hands the stream to the caller, who then owns it and must close it.
     * Returns null for a null or empty path, a missing file or a failed open, each of which is
     * logged.
     */
    public static InputStream readFileToInputStream(String path) {
        InputStream inputStream = null;
        if (path == null || path.length() < 1) {
            Hybridv3LogUtils.log(tag, "filePath is null.");
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Hybridv3LogUtils.log(tag, "file is not exist, filePath is:" + path);
            } else {
                try {
                    inputStream = new FileInputStream(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Hybridv3LogUtils.log(tag, "FileUtils.readFileToInputStream exception, filePath is:" + path);
                }
            }
        }
        return inputStream;
    }

    /**
     * Reads a disk file as text through FileReader, so with the platform default charset, and ends
     * each line with \n. Returns an empty string, not null, when the name is empty, the file is
     * missing or reading fails before anything is read.
     */
    public static String readFile(String filename) {
        StringBuilder builder = new StringBuilder();

        FileReader fr = null;
        BufferedReader br = null;
        if (filename == null || filename.length() < 1) {
            Hybridv3LogUtils.log(tag, "filename is null.");
        } else {
            File file = new File(filename);
            if (!file.exists()) {
                Hybridv3LogUtils.log(tag, "file is not exist, filename is:" + filename);
            } else {
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                } catch (Exception e) {
                    Hybridv3LogUtils.log(tag, "FileUtils.readFile exception, filePath is:" + filename);
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Copies an asset to destFilePath, creating or truncating the destination. Returns false for
     * an empty name or path, or when opening either side throws; otherwise it returns the result
     * of copyFileByStream.
     */
    public static boolean copyAssetFile(Context context, String assetFileName, String destFilePath) {
        if (TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(destFilePath)) {
            return false;
        }
        boolean result = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            fileOutputStream = new FileOutputStream(destFilePath);
            // When copyFileByStream fails it leaves the streams open, so the finally block closes
            // the output.
            result = copyFileByStream(inputStream, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Pumps the input into the output through a 10240-byte buffer until read returns -1, then
     * closes both streams, so callers must not use either one afterwards. On an IOException it
     * returns false and closes neither.
     */
    public static boolean copyFileByStream(InputStream inputStream, FileOutputStream outputStream) {
        int BUFFER_SIZE = 10240;
        byte[] buffer = new byte[BUFFER_SIZE];
        int readSize = 0;
        try {
            while ((readSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readSize);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a File for name, first creating missing parent directories and an empty file if none
     * exists. A bare name such as "a.txt" has no parent, so getParentFile() is null and the caught
     * exception makes the method return null, as does any failure to create.
     */
    public static File getFile(String name) {
        try {
            File f = new File(name);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recursively copies the contents of oldPath into newPath, creating newPath if needed. Each
     * child's destination is its absolute path with the text oldPath replaced by newPath; e.g.
     * /data/src/js/a.js with oldPath /data/src and newPath /data/dst becomes /data/dst/js/a.js.
     * oldPath must therefore appear in the children's absolute paths for the mapping to hold.
     */
    public static void copyFolder(String oldPath, String newPath) {
        File oldDir1 = new File(oldPath);
        File newDir1 = new File(newPath);
        if (!oldDir1.exists()) {
            Hybridv3LogUtils.log(tag, oldPath + "is not exist, so break copy.");
            return;
        }
        if (!newDir1.exists()) {
            newDir1.mkdirs();
        }
        File[] fileList = oldDir1.listFiles();
        String oldTmpPath = "";
        String newTmpPath = "";
        for (File file : fileList) {
            if (file.isDirectory()) {
                oldTmpPath = file.getAbsolutePath();
                newTmpPath = oldTmpPath.replace(oldPath, newPath);
                copyFolder(oldTmpPath, newTmpPath);
            } else {
                copyFile(file.getAbsolutePath(), file.getAbsolutePath().replace(oldPath, newPath));
            }
        }
    }

    /**
     * Copies a single file after getFile has prepared the destination's parents and an empty file.
     * Returns true only when the source exists and the channel copy finishes without an
     * IOException.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            try {
                File newFile = getFile(newPath);
                copyFile(oldFile, newFile);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Hybridv3LogUtils.log(tag, "source file not exists, path is:" + oldPath);
        }
        return false;
    }

    /**
     * Copies by passing the whole source size to FileChannel.transferFrom at position 0; opening
     * the FileOutputStream truncates any existing destination. Any exception is logged and
     * rethrown as an IOException, with non-IO exceptions wrapped, and the finally block closes
     * both channels and the output stream.
     */
    public static void copyFile(File source, File destination) throws IOException {
        if (!destination.exists()) {
            destination.createNewFile();
        }
        FileChannel in = null, out = null;
        FileOutputStream fos = null;
        try {
            in = (new FileInputStream(source)).getChannel();
            fos = new FileOutputStream(destination);
            out = fos.getChannel();
            out.transferFrom(in, 0, in.size());
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "copyFile exception..." + e.getMessage());
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Deletes a file, or a directory depth first: the children go before the directory because
     * File.delete fails on a non-empty directory. A path that is neither a file nor a directory,
     * such as a missing one, is left alone. A null listing is treated like an empty directory.
     */
    public static void deleteFolderAndFile(File folder) {
        if (folder.isFile()) {
            folder.delete();
        } else if (folder.isDirectory()) {
            File files[] = folder.listFiles();
            if (files == null || files.length == 0) {
                folder.delete();
                return;
            }
            for (File file : files) {
                deleteFolderAndFile(file);
            }
            folder.delete();
        }
    }
}
