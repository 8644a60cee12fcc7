/*
 * Reads hybrid files out of a single package.dat archive instead of from separate files on disk.
 * initPackerFile opens the archive and checks its layout: a 4-byte little-endian head size, the
 * head, a 4-byte body size, then the body. It fills fileDesc with file names mapped to offsets in
 * the body, and readPackerFile later seeks the shared RandomAccessFile to an entry. Names and
 * contents are stored as records of a 4-byte little-endian length followed by that many bytes,
 * which are passed to ZipUtils.uncompress and decoded as UTF-8. initPackerFile must run before any
 * reads, and while packerEnable is false, reads fall back to plain files under the hybrid work
 * path.
 */
package ctrip.android.view.hybrid3.util;

import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class PackerUtils {
    private static final String tag = "CtripHybrid3-PackerUtils";
    /**
     * Open archive shared by all reads; its currentP is a hand-kept copy of the file pointer that
     * every read and seek must update in step.
     */
    private static PackerFile packerFile;
    private static int packageHeadSize;
    private static int packageBodySize;
    /**
     * Maps a file path to the offset of its record from the start of the body; initPackerFile
     * fills it.
     */
    private static Map<String, Integer> fileDesc = new HashMap<String, Integer>();
    /**
     * Byte width of every length field and of the offsets stored in the head.
     */
    private static final int packageHeadOffset = 4;
    private static boolean packerEnable = false;

    public static boolean getPackerStatus() {
        return packerEnable;
    }

    /**
     * Pairs the archive with currentP, the position the code tracks for the file pointer, and
     * maxP, the file length, which serves as the end-of-data bound.
     */
    private static class PackerFile {
        public RandomAccessFile randomAccessFile;
        public int currentP;
        public long maxP;

        public PackerFile(RandomAccessFile vrandomAccessFile, int vcurrentP, long vmaxP) {
            this.randomAccessFile = vrandomAccessFile;
            this.currentP = vcurrentP;
            this.maxP = vmaxP;
        }
    }

    /**
     * Builds the full path by plain concatenation, so filePath must start with a separator unless
     * the work path ends in one.
     */
    public static String disablePackerRead(String filePath) {
        String fullPath = FileUtils.getHybridWorkPath() + filePath;
        Hybridv3LogUtils.log(tag, "disable packer, read file from path:" + filePath);
        return FileUtils.readFile(fullPath);
    }

    /**
     * Returns null for an empty path, an empty map, or a path with no entry; a -1 entry comes from
     * readSize hitting the end of the file during init.
     */
    public static String readPackerFile(String filePath) {
        if (!packerEnable) {
            return disablePackerRead(filePath);
        }
        String result = null;
        if (StringUtil.emptyOrNull(filePath)) {
            return result;
        }
        try {
            if (fileDesc == null || fileDesc.isEmpty()) {
                Hybridv3LogUtils.log(tag, "file map is null.");
                return result;
            }
            Integer point = fileDesc.get(filePath);
            if (point == null || point == -1) {
                Hybridv3LogUtils.log(tag, "can't read this file, path:" + filePath);
                return result;
            } else {
                // Skips the head-size field, the head and the body-size field to reach the body,
                // then adds the entry's offset; e.g. a head size of 100 and an offset of 20 give 4
                // + 100 + 4 + 20 = 128.
                int offset = 0 + packageHeadOffset + packageHeadSize + packageHeadOffset + point;
                packerFile.randomAccessFile.seek((long) offset);
                packerFile.currentP = offset;
                result = readData(packerFile);
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "readPackerFile exception, path is:" + filePath, e);
            e.printStackTrace();
        }
        return result;
    }

    private static PackerFile makePackerFile(String basePath) {
        PackerFile result = null;
        RandomAccessFile randomAccessFile = null;
        try {
            String packagePath = basePath + File.separator + "package.dat";
            randomAccessFile = new RandomAccessFile(packagePath, "r");
            long maxP = randomAccessFile.length();
            result = new PackerFile(randomAccessFile, 0, maxP);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            // the file stays open on success, later reads go through it
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads one flag byte and advances currentP; returns null once currentP reaches the file
     * length.
     */
    private static Byte readFlag(PackerFile packerFile) {
        Byte result = null;
        byte[] bytes = new byte[1];
        try {
            if (packerFile.currentP >= packerFile.maxP) {
                return result;
            }
            packerFile.randomAccessFile.read(bytes, 0, 1);
            packerFile.currentP++;
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = bytes[0];
        return result;
    }

    /**
     * Reads a 4-byte little-endian int and advances currentP by 4; returns -1 when already at the
     * end.
     */
    private static int readSize(PackerFile packerFile) {
        int result = -1;
        if (packerFile != null) {
            try {
                if (packerFile.currentP < packerFile.maxP) {
                    byte[] leb = new byte[packageHeadOffset];
                    packerFile.randomAccessFile.read(leb, 0, packageHeadOffset);
                    result = decodeIntLittleEndian(leb, 0);
                    packerFile.currentP += packageHeadOffset;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads one record: a 4-byte little-endian size, then that many compressed bytes, returned as
     * UTF-8 text. A size of zero or an empty decompression yields null.
     */
    private static String readData(PackerFile packerFile) {
        String result = null;
        try {
            if (packerFile.currentP < packerFile.maxP) {
                byte[] leb = new byte[packageHeadOffset];
                packerFile.randomAccessFile.read(leb, 0, packageHeadOffset);
                int size = decodeIntLittleEndian(leb, 0);
                packerFile.currentP += packageHeadOffset;
                byte[] bytes = new byte[size];
                if (size > 0) {
                    packerFile.randomAccessFile.read(bytes, 0, size);
                    byte[] contentByte = ZipUtils.uncompress(bytes);
                    if (contentByte != null && contentByte.length >= 1) {
                        result = new String(contentByte, "UTF-8");
                    } else {
                        return result;
                    }
                    packerFile.currentP += size;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void initPackerFile(String basePath) {
        if (!packerEnable) {
            return;
        }
        try {
            packerFile = makePackerFile(basePath);
            if (packerFile == null) {
                return;
            }
            packageHeadSize = readSize(packerFile);
            // skipBytes moves the real file pointer past the head, so currentP is advanced by hand
            // to match.
            packerFile.randomAccessFile.skipBytes(packageHeadSize);
            packerFile.currentP += packageHeadSize;
            packageBodySize = readSize(packerFile);
            // The two size fields and the two sections must add up to the whole file; e.g. a head
            // of 100 and a body of 900 require a length of 1008.
            if (packageHeadSize + packageBodySize + packageHeadOffset + packageHeadOffset != packerFile.maxP) {
                Hybridv3LogUtils.log(tag, "Error Invalid package file.....");
                return;
            }
            int headStartOffset = packageHeadOffset;
            packerFile.randomAccessFile.seek(headStartOffset);
            packerFile.currentP = headStartOffset;
            // Walks the head record by record. Flag 0 is a file name followed by its 4-byte body
            // offset, and flag 1 is a version string that is read only to move past it. Any other
            // flag byte is consumed with nothing more read.
            while (packerFile.currentP < headStartOffset + packageHeadSize) {
                Byte flag = readFlag(packerFile);
                if (flag == null) {
                    return;
                } else if (flag == (byte) 0) {
                    String fileName = readData(packerFile);
                    int offset = readSize(packerFile);
                    fileDesc.put(fileName, offset);
                } else if (flag == (byte) 1) {
                    String version = readData(packerFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, "initPackerFile exception.", e);
        }
    }

    /**
     * Reads the first byte as the most significant; e.g. {0, 0, 1, 0x2C} gives 300.
     */
    public static int decodeIntBigEndian(byte[] data, int index) {
        return (data[index] << 24 & 0xff000000) | (data[index + 1] << 16 & 0xff0000) | (data[index + 2] << 8 & 0xff00)
                | (data[index + 3] & 0xff);
    }

    /**
     * The masks strip the sign extension that bytes get when widened to int. For example, {0x10,
     * 0, 0, 0} decodes to 16 here, whereas decodeIntBigEndian reads the same bytes as 0x10000000.
     */
    public static int decodeIntLittleEndian(byte[] data, int index) {
        return (data[index] & 0xff) | (data[index + 1] << 8 & 0xff00) | (data[index + 2] << 16 & 0xff0000)
                | (data[index + 3] << 24 & 0xff000000);
    }
}
