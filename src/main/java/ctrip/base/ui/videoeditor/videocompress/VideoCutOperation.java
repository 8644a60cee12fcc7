/*
 * Runs each cut on a new thread and reports through VideoCutVideoListener, whose callbacks all
 * come on that worker thread. The worker calls cut and then coverPath, and picks one ending:
 * onCancel if a cancel came at any time, onErro if no video path came out, or else onFinishCut.
 * cut copies the chosen tracks from a MediaExtractor into a MediaMuxer. The only shared state is
 * the volatile cancel flag, which cut's loop checks between samples.
 */
package ctrip.base.ui.videoeditor.videocompress;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import ctrip.base.ui.videoeditor.utils.VideoEditConst;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Cuts a video to [startTime, endTime] (ms) on a background thread and makes its cover: the cover
 * given (an image path, or a frame as a Bitmap), else the frame at the start. A range that covers
 * the whole video keeps the original file; any other is copied sample by sample, without
 * re-encoding, from the key frame at or before the start.
 */
public class VideoCutOperation {

    /**
     * Volatile because cancelCutVideo is called from a thread other than the worker; each
     * startCutVideo resets it.
     */
    private volatile boolean cancelled;

    public void startCutVideo(final String originVideoPath, final Object cover, final int startTime, final int endTime,
                              final VideoCutVideoListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, not the caller's, like every callback below.
                listener.onStartCut();
                String videoPath = null;
                String coverPath = null;
                try {
                    // An empty or missing source skips both steps and ends in onErro, unless a
                    // cancel came.
                    if (!TextUtils.isEmpty(originVideoPath) && new File(originVideoPath).exists()) {
                        videoPath = cut(originVideoPath, startTime, endTime);
                        // Runs even when cut returned null. An exception from either step lands in
                        // the catch, which nulls the video path so the result is an error.
                        coverPath = coverPath(originVideoPath, cover, startTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoPath = null;
                }
                // A cancel wins over both other endings, even if the cut had already finished
                // before the flag was set.
                if (cancelled) {
                    listener.onCancel();
                } else if (videoPath == null) {
                    listener.onErro();
                } else {
                    listener.onFinishCut(videoPath, coverPath);
                }
            }
        }, "VideoCutOperation").start();
    }

    public void cancelCutVideo() {
        cancelled = true;
    }

    /**
     * An existing image path is used as is. A Bitmap cover, or otherwise the frame at startTime,
     * is written to a file by VideoEditUtil, and a String that names no file falls back to that
     * frame.
     */
    private static String coverPath(String videoPath, Object cover, int startTime) {
        if (cover instanceof String && new File((String) cover).exists()) {
            return (String) cover;
        }
        Bitmap bitmap = cover instanceof Bitmap ? (Bitmap) cover : VideoEditUtil.getFrameBitmapByTimeMs(videoPath, startTime);
        return VideoEditUtil.bitmap2File(bitmap);
    }

    /**
     * Unlike the compressor's reader, a missing or bad duration throws here, which makes the cut
     * fail.
     */
    private static long durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String cut(String path, int startTime, int endTime) throws Exception {
        long duration = durationMs(path);
        // Example: start 0 with end 0, or with an end at or past the length, returns the source
        // path itself, not a copy; a negative start counts as 0.
        if (startTime <= 0 && (endTime <= 0 || endTime >= duration)) {
            return path;
        }
        File folder = new File(VideoEditConst.VIDEO_CUT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Uses the compression prefix inside the cut folder, with the time in ms to tell files
        // apart.
        String outPath = new File(folder, VideoEditConst.VIDEO_COMP_PREFIX + System.currentTimeMillis() + ".mp4").getPath();
        // Converts ms to µs, so 2500 ms becomes 2500000 µs; a non-positive end means the video's
        // full length.
        long startUs = Math.max(0, startTime) * 1000L;
        long endUs = (endTime <= 0 ? duration : endTime) * 1000L;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> tracks = new HashMap<>();
            // Starts at 1 MiB and grows to the largest max input size any chosen track declares,
            // so that size fits in the one shared buffer.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only video and audio tracks are copied; the map pairs each source track index
                // with its muxer track index.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // With no such track the result is null, which the worker reports as an error; the
            // finally still releases both objects.
            if (tracks.isEmpty()) {
                return null;
            }
            muxer.start();
            // Starts at the key frame at or before the start so that the output can begin
            // decoding; the clip may therefore begin slightly before startTime.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Time of the first written sample; every output timestamp is shifted by it so the
            // clip starts at 0. Example: if the first sample is at 1900000 µs, one at 2000000 µs
            // is written at 100000 µs.
            long firstUs = -1;
            while (!cancelled) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long sampleUs = extractor.getSampleTime();
                // The first sample past the end stops the copy for all tracks at once.
                if (sampleUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = sampleUs;
                }
                info.presentationTimeUs = sampleUs - firstUs;
                // Only the sync flag is carried over, so the muxer marks key frames; other
                // extractor flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks.get(extractor.getSampleTrackIndex()), buffer, info);
                extractor.advance();
            }
            // The muxer is stopped even after a cancel, but a cancelled cut returns null.
            muxer.stop();
            return cancelled ? null : outPath;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
