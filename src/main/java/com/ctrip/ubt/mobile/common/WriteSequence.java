/*
 * Static state guarded by the class lock. sidFileInit opens the shared file, and createSidNumForPV
 * takes the file lock, reads, adds one and writes back, once per process. The launch id is the
 * clock time of the first call. Without sidFileInit the sid still becomes 1, but it is not stored.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;

import com.ctrip.ubt.mobile.util.MsgSequenceNumFile;

import java.io.File;
import java.nio.channels.FileLock;

/**
 * Session (sid) and launch numbers. The last sid is kept in a file shared by the app's processes,
 * so each launch's session gets the next number.
 */
public class WriteSequence {
    private static MsgSequenceNumFile sidFile;
    private static long sid = 0L;
    private static long launchId = 0L;

    public static synchronized void sidFileInit(Context context) {
        if (sidFile == null && context != null) {
            sidFile = new MsgSequenceNumFile(new File(context.getFilesDir(), "ubt_sid_sequence").getAbsolutePath());
        }
    }

    public static synchronized void sequenceFileClose() {
        if (sidFile != null) {
            sidFile.close();
            sidFile = null;
        }
    }

    private static long readStoredSid() {
        // A missing file handle and a negative stored value both count as 0, so the first sid is
        // 1.
        return sidFile == null ? 0L : Math.max(0L, sidFile.read());
    }

    /**
     * Starts this launch's session on its first page view: the stored sid plus one, saved back.
     */
    public static synchronized long createSidNumForPV() {
        // Guarded by sid == 0, so the file is touched only once; later calls return the cached
        // number.
        if (sid == 0L) {
            // The file lock spans both the read and the write, so another process cannot read the
            // same value in between and reuse the number.
            FileLock lock = sidFile == null ? null : sidFile.lock();
            try {
                sid = readStoredSid() + 1;
                if (sidFile != null) sidFile.write(sid);
            } finally {
                if (sidFile != null) sidFile.unLock(lock);
            }
        }
        return sid;
    }

    public static synchronized long getSidSequenceNum() {
        return sid == 0L ? createSidNumForPV() : sid;
    }

    public static synchronized long getCacheSidSequenceNum() {
        return sid;
    }

    /** The sid this launch has or will have, without starting the session. */
    public static synchronized long getTempSid() {
        return sid != 0L ? sid : readStoredSid() + 1;
    }

    public static synchronized long createLaunchId() {
        if (launchId == 0L) {
            launchId = System.currentTimeMillis();
        }
        return launchId;
    }

    public static synchronized String getLaunchId() {
        return String.valueOf(createLaunchId());
    }
}
