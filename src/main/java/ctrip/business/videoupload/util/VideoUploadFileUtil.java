/*
 * Manages local files for chunked video upload. It builds randomly named paths in a
 * videoUploadCache folder under the app's external cache directory, and deletes files or the whole
 * folder, but only inside that folder. It splits a file into fixed-size blocks read by index,
 * hashes each block to hex MD5, and reads a video's duration, size and bitrate into
 * VideoUploadTraceUtil. The synchronized methods share the class lock, so cache-path creation and
 * deletion do not interleave. Block counting and block reading must use the same block size for
 * the indices to line up.
 */
package ctrip.business.videoupload.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 文件相关的工具类
 */
@ProguardKeep
public class VideoUploadFileUtil {

    /**
     * clearCacheDir, deleteCacheFile and getFileEditCachePath each rebuild the same folder path
     * from this name. Changing it moves where edit copies are written and also what may be
     * deleted.
     */
    private static final String VIDEO_UPLOAD_CACHE_DIR_NAME = "videoUploadCache";
    /**
     * Block length in bytes, 5 × 1024 × 1024 = 5,242,880, used by the overloads that take no block
     * size.
     */
    public static final long DEFAULT_BLOCK_SIZE = 5 * 1024 * 1024; // 5M

    /**
     * 清除视频上传产生的视频编辑缓存文件目录
     */
    public synchronized static void clearCacheDir() {
        String actionCachePathForDecodeFile = FoundationContextHolder.getApplication().getExternalCacheDir().getAbsolutePath() + File.separator
                + VIDEO_UPLOAD_CACHE_DIR_NAME;
        deleteDirectory(actionCachePathForDecodeFile);
    }

    /**
     * 删除由于视频编辑产生的缓存文件
     * 
     * @param path 文件名路径
     */
    public synchronized static void deleteCacheFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }

        String actionCachePathForDecodeFile = FoundationContextHolder.getApplication().getExternalCacheDir().getAbsolutePath() + File.separator
                + VIDEO_UPLOAD_CACHE_DIR_NAME;
        // A plain string prefix check limits deletion to paths inside the edit cache folder. Any
        // other existing path, such as a source video elsewhere, is left untouched.
        if (path.startsWith(actionCachePathForDecodeFile)) {
            deleteFile(path);
        }
    }

    /**
     *
     * functionDescription:(
     * 删除文件夹和该文件夹内的文件)
     *
     * @param xBsDir
     *            String
     * @return 是否删除文件夹
     */
    private synchronized static boolean deleteDirectory(String xBsDir) {
        String sBsDir = xBsDir;
        // The trailing separator normalizes the path first. A path that is not an existing
        // directory returns false without deleting anything.
        if (!sBsDir.endsWith(File.separator)) {
            sBsDir += File.separator;
        }
        File dirFile = new File(sBsDir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Depth-first: files are deleted directly and subfolders by recursion. The loop stops at
        // the first failure, so the folder itself is then kept.
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // True only when every child was removed and the now-empty folder deletes as well.
        return dirFile.delete();
    }

    /**
     * 
     * functionDescription:( 删除文件)
     * 
     * @param _xFile
     *            String
     */
    private synchronized static boolean deleteFile(String _xFile) {
        File fileObj = new File(_xFile);
        // Returns false for missing paths and for directories, so a false result means nothing was
        // removed.
        if (fileObj.isFile() && fileObj.exists()) {
            return fileObj.delete();
        }
        return false;
    }

    /**
     * 根据上传文件的路径 获得 块数
     * 
     * @param file
     */
    public synchronized static int getBlockCount(File file) {
        return getBlockCount(file, DEFAULT_BLOCK_SIZE);
    }

    /**
     * 根据上传文件的路径 获得 块数
     *
     * @param file
     */
    public static synchronized int getBlockCount(File file, long blockSize) {
        if (file != null && file.exists() && blockSize > 0) {
            // Uses integer division plus one. A 12 MB file with 5 MB blocks gives 2 + 1 = 3
            // blocks, indices 0 to 2. A file of exactly 10 MB also gives 3, and reading its index
            // 2 finds no bytes. A null file, a missing file or a non-positive size gives 0.
            return (int) (file.length() / blockSize + 1);
        }
        return 0;
    }

    /**
     * 根据上传文件的路径 分块 读取文件数据
     * 
     * @param file
     * @param block_index
     */
    public static byte[] getBlockData(File file, int block_index) {
        return getBlockData(file, block_index, DEFAULT_BLOCK_SIZE);
    }

    /**
     * 根据上传文件的路径 分块 读取文件数据
     *
     * @param file
     * @param block_index
     */
    public static byte[] getBlockData(File file, int block_index, long blockSize) {
        // Returns null for a null or missing file, a negative index or size, an IOException, or an
        // index at or past the end of the file.
        if (file != null && file.exists() && block_index >= 0 && blockSize >= 0) {
            RandomAccessFile in = null;
            try {
                byte[] bytes = new byte[(int) blockSize];
                in = new RandomAccessFile(file, "r");
                // Multiplying by the long blockSize widens the index, so large offsets do not
                // overflow int. For example, index 3 with 5 MB blocks seeks to 15,728,640.
                in.seek(block_index * blockSize);
                int size = in.read(bytes);
                if (size != -1) {
                    if (size == blockSize) {
                        return bytes;
                    } else {
                        // Trims the result to the bytes actually read, so the MD5 covers only real
                        // data. For example, index 2 of a 12 MB file returns 2,097,152 bytes.
                        byte[] bytes2 = new byte[size];
                        System.arraycopy(bytes, 0, bytes2, 0, size);
                        return bytes2;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * 根据byte 数组，生成md5
     * 
     * @param bytes
     */
    public static String getBlockMD5(byte[] bytes) {
        String res = "";
        // Null or empty input, or a missing MD5 provider, yields the empty string rather than
        // null.
        if (bytes != null && bytes.length >= 1) {
            try {
                byte[] digests = MessageDigest.getInstance("MD5").digest(bytes);
                for (byte i : digests) {
                    // Masking with 0xFF maps a negative byte into 0–255, so −1 becomes ff. Single
                    // digits get a leading zero, so 10 becomes 0a. A successful digest therefore
                    // yields 32 lowercase hex characters.
                    String temp = Integer.toHexString(i & 0xFF);
                    if (temp.length() == 1) {
                        res += "0" + temp;
                    } else {
                        res += temp;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 获得将要被编辑写入的文件路径
     *
     * @param path
     */
    public synchronized static String getFileEditCachePath(String path) {
        // Returns null when the source is missing. Otherwise it creates the cache folder if needed
        // and returns a fresh path there, without creating the file.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }

        String suffix = getVideoFileSuffix(new File(path));
        StringBuilder builder = new StringBuilder();
        builder.append(FoundationContextHolder.getApplication().getExternalCacheDir().getAbsolutePath()).append(File.separator)
                .append(VIDEO_UPLOAD_CACHE_DIR_NAME);
        if (!new File(builder.toString()).exists()) {
            new File(builder.toString()).mkdirs();
        }

        // The name is 10 random characters, then the current epoch milliseconds, then the source's
        // extension. For example, clip.mp4 gives videoUploadCache/k3v9x0q2m7<millis>.mp4, and a
        // source with no dot gets no extension.
        builder.append(File.separator).append(getRandomString(10)).append(System.currentTimeMillis());
        if (!TextUtils.isEmpty(suffix)) {
            builder.append(suffix);
        }
        return builder.toString();
    }

    /**
     *
     * functionDescription:( 获取后缀名 包含.)
     *
     * @param _file
     */
    private static synchronized String getVideoFileSuffix(File _file) {
        if (_file != null && _file.exists()) {
            String fileName = _file.getName();
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            // Takes the name from its last dot, inclusive: clip.v1.mp4 gives .mp4, and a name
            // without a dot returns null.
            int pos = fileName.lastIndexOf(".");
            if (pos != -1) {
                String suffix = fileName.substring(pos);
                return suffix;
            }
        }
        return null;
    }

    private static synchronized String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(36);
            sBuffer.append(str.charAt(number));
        }
        return sBuffer.toString();
    }

    public static void updateFileBaseInfo(String path) {
        // An empty or missing path returns before any trace setter is called.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = null;
        long bitrate = 0;
        long videoWidth = 0;
        long videoHeight = 0;
        long fileVideoDuration = 0;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // Any failure here is swallowed, including Long.parseLong throwing on a null value for
            // absent metadata. Values parsed before the failure keep their numbers, and the rest
            // stay 0.
            mediaMetadataRetriever.setDataSource(path);
            // 获取视频时长
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            fileVideoDuration = Long.parseLong(duration);
            // 获取视频宽度
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoWidth = Long.parseLong(width);
            // 获取视频高度
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = Long.parseLong(height);
            // 获取视频码率
            String bits = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitrate = Long.parseLong(bits);
        } catch (Exception e) {
        }

        // Runs even after a failed read, so the trace always receives all four values, with 0 for
        // any that could not be read.
        VideoUploadTraceUtil.setFileVideoDuration(fileVideoDuration);
        VideoUploadTraceUtil.setOriginVideoWidth(videoWidth);
        VideoUploadTraceUtil.setOriginVideoHeight(videoHeight);
        VideoUploadTraceUtil.setOriginVideoBitrate(bitrate);
    }

    /**
     * Same extraction as updateFileBaseInfo, but it writes to the TrulyUpload setters instead of
     * the Origin ones.
     */
    public static void updateTrulyUploadFileBaseInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = null;
        long bitrate = 0;
        long videoWidth = 0;
        long videoHeight = 0;
        long fileVideoDuration = 0;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // 获取视频时长
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            fileVideoDuration = Long.parseLong(duration);
            // 获取视频宽度
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoWidth = Long.parseLong(width);
            // 获取视频高度
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = Long.parseLong(height);
            // 获取视频码率
            String bits = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitrate = Long.parseLong(bits);
        } catch (Exception e) {
        }

        VideoUploadTraceUtil.setTrulyUploadVideoDuration(fileVideoDuration);
        VideoUploadTraceUtil.setTrulyUploadVideoWidth(videoWidth);
        VideoUploadTraceUtil.setTrulyUploadVideoHeight(videoHeight);
        VideoUploadTraceUtil.setTrulyUploadVideoBitrate(bitrate);
    }

}
