/*
 * Decides, for each file that the LRU base class weighs, whether the cache is still within limits,
 * using the running total size and file count after that file. A file is always accepted when its
 * name without extension is in the keep set and it is under 80 MB. The keep set is read live, so
 * changes its owner makes apply on the next check. Otherwise the size and count limits apply. A
 * limit of zero or less is switched off, and with both off a 300 MB size cap is used.
 */
package ctrip.base.ui.videoplayer.cache.file;

import java.io.File;
import java.util.Set;

public class TotalCountAndSizeLruDiskUsage extends LruDiskUsage {

    private long maxSize;

    private int maxCount;

    /**
     * 300 * 1024 * 1024 = 314572800 bytes, which still fits in an int before it is widened to
     * long.
     */
    private static final long DEFAULT_MAX_SIZE = 300 * 1024 * 1024;

    //需要特别保存的视频，只保存80M以下的视频
    private Set<String> mKeepVideoCacheSet;

    public TotalCountAndSizeLruDiskUsage(int maxCount, long maxSize, Set<String> keepVideoCacheSet) {
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        mKeepVideoCacheSet = keepVideoCacheSet;
    }

    private String getFileName(File file) {
        try {
            String fileName = file.getName();
            // Cuts at the last dot, so "abcvi.download" gives "abcvi"; a name with no dot is kept
            // whole.
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                fileName = fileName.substring(0, index);
            }
            return fileName;
        } catch (Exception e) {
            return "";
        }
    }

    private boolean isKeepCacheFile(File file) {
        //文件不能大于80M
        return mKeepVideoCacheSet != null && mKeepVideoCacheSet.size() > 0 && file != null && file.exists() && file.length() < 80 * 1024 * 1024 && mKeepVideoCacheSet.contains(getFileName(file));
    }

    /**
     * 判断缓存是否仍在大小和个数限制内，需要保留的视频始终接受
     *
     * @param newFile         需要添加到缓存的文件
     * @param totalSize       上一文件添加后缓存的总大小
     * @param totalFileNumber 上一文件添加后缓存的文件总数量
     */
    @Override
    protected boolean accept(File newFile, long totalSize, int totalFileNumber) {
        if (isKeepCacheFile(newFile)) {
            return true;
        }
        // For example, maxSize 0 with maxCount 20 checks only the count, so a 21st file fails
        // whatever its size.
        if (maxSize > 0 && maxCount > 0) {
            return totalSize <= maxSize && totalFileNumber <= maxCount;
        } else if (maxSize > 0 && maxCount <= 0) {
            return totalSize <= maxSize;
        } else if (maxSize <= 0 && maxCount > 0) {
            return totalFileNumber <= maxCount;
        }
        return totalSize <= DEFAULT_MAX_SIZE;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
