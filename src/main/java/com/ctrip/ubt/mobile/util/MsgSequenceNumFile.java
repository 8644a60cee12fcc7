/*
 * Stores a single long in the first eight bytes of a file and guards it with an OS file lock, so
 * that separate processes can share a sequence counter. The constructor creates the file,
 * replacing a directory of the same name, and opens a read-write channel. Callers bracket read and
 * write between lock, which blocks until the lock is granted, and unLock. getNewChannel reopens
 * the file after close. With no channel, read returns -1 and write returns 0.
 */
package com.ctrip.ubt.mobile.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class MsgSequenceNumFile {
    private FileChannel channel = null;
    private File lockFile = null;
    private RandomAccessFile raf = null;

    public MsgSequenceNumFile(String filename) {
        try {
            lockFile = new File(filename);

            if(!lockFile.exists()){
                lockFile.createNewFile();
            }else if(lockFile.isDirectory()){
                // File.delete removes only an empty directory. If it fails, opening the
                // RandomAccessFile throws, the exception is logged, and channel stays null.
                lockFile.delete();
                lockFile.createNewFile();
            }

            raf = new RandomAccessFile(lockFile, "rw");
            channel = raf.getChannel();
        } catch (IOException e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(),e);
        }
    }

    public void close(){
        if(channel != null){
            try {
                channel.close();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(),e);
            }
            channel = null;
        }

        if(raf != null){
            try {
                raf.close();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(),e);
            }
            raf = null;
        }
    }

    /**
     * Closing the old channel also releases any FileLock held through it, so callers must lock
     * again after reopening.
     */
    public void getNewChannel(){
        close();

        try {
            raf = new RandomAccessFile(lockFile, "rw");
            channel = raf.getChannel();
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    /**
     * Returns null when there is no channel or locking fails, and unLock ignores null, so the
     * result can be passed straight to unLock.
     */
    public FileLock lock() {
        FileLock fileLock = null;
        if(channel != null) {
            try {
                fileLock = channel.lock();
            } catch (Exception e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(),e);
            }
        }
        return fileLock;
    }

    public void unLock(FileLock fileLock) {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(),e);
            }
        }
    }

    /**
     * Reads big-endian from position 0. A short read, including -1 at end of file for a new empty
     * file, returns 0. A thrown error returns -1.
     */
    public long read() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.clear();
        int length = 0;
        try {
            channel.position(0);
            length = channel.read(byteBuffer);
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            return -1;
        }

        if (length != 8) {
            return 0;
        }

        byteBuffer.flip();
        return byteBuffer.getLong();
    }

    /**
     * Always overwrites bytes 0–7. force(false) flushes the content but not the metadata before
     * returning. The result is the number of bytes written, normally 8, or 0 on failure.
     */
    public int write(long currentNum) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.clear();
        byteBuffer.putLong(currentNum);

        int length = 0;
        try {
            channel.position(0);
            byteBuffer.flip();
            length = channel.write(byteBuffer);
            channel.force(false);
            LogCatUtil.i("UBTMobileAgent", "write seqNum:" + currentNum + " size: " + length);
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }

        return length;
    }
}
