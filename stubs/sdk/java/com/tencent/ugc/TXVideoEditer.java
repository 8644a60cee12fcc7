/*
 * Stand-in for Tencent's UGC video editor, an engine that is not here. It keeps what it is set to;
 * generating or processing a video ends at once with a failure result, as the SDK does without a
 * valid licence (TXUGCBase never has one here), and no thumbnails or preview frames are made.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class TXVideoEditer {

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    private String videoPath;
    private TXVideoGenerateListener generateListener;
    private TXVideoProcessListener processListener;

    public TXVideoEditer(Context context) {
    }

    public int setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return 0;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        this.generateListener = listener;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        this.processListener = listener;
    }

    private TXVideoEditConstants.TXGenerateResult refused() {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = TXVideoEditConstants.GENERATE_RESULT_LICENCE_VERIFICATION_FAILED;
        result.descMsg = "licence not valid, " + videoPath + " not edited";
        return result;
    }

    /**
     * Both arguments are ignored and onGenerateProgress is never called: onGenerateComplete fires
     * at once on the calling thread, before generateVideo returns, with retCode -5 and a message
     * naming the last path set (null if none).
     */
    public void generateVideo(int videoCompressed, String videoOutputPath) {
        if (generateListener != null) {
            generateListener.onGenerateComplete(refused());
        }
    }

    /**
     * Likewise onProcessComplete comes at once with retCode -5, and no progress is ever reported.
     */
    public void processVideo() {
        if (processListener != null) {
            processListener.onProcessComplete(refused());
        }
    }

    /**
     * Neither getThumbnail overload ever calls its listener, so a caller waiting for thumbnails
     * gets none.
     */
    public void getThumbnail(int count, int width, int height, boolean fast, TXThumbnailListener listener) {
    }

    public void getThumbnail(List<Long> times, int width, int height, boolean fast, TXThumbnailListener listener) {
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
    }

    public void previewAtTime(long timeMs) {
    }

    public void startPlayFromTime(long startTime, long endTime) {
    }

    public void pausePlay() {
    }

    public void resumePlay() {
    }

    public void stopPlay() {
    }

    public void setCutFromTime(long startTime, long endTime) {
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void setFilter(Bitmap leftBitmap, float leftIntensity, Bitmap rightBitmap, float rightIntensity, float leftRatio) {
    }

    public void setSpecialRatio(float specialRatio) {
    }

    public void startEffect(int type, long startTime) {
    }

    public void stopEffect(int type, long endTime) {
    }

    public void setPasterList(List<TXVideoEditConstants.TXPaster> pasterList) {
    }

    public void setAnimatedPasterList(List<TXVideoEditConstants.TXAnimatedPaster> pasterList) {
    }

    public void setSubtitleList(List<TXVideoEditConstants.TXSubtitle> subtitleList) {
    }

    public void setSpeedList(List<TXVideoEditConstants.TXSpeed> speedList) {
    }

    public void setRepeatPlay(List<TXVideoEditConstants.TXRepeat> repeatList) {
    }

    public void setWaterMark(Bitmap waterMark, TXVideoEditConstants.TXRect rect) {
    }

    public void setTailWaterMark(Bitmap tailWaterMark, TXVideoEditConstants.TXRect rect, int duration) {
    }

    public void setVideoBitrate(int videoBitrate) {
    }

    public void release() {
    }
}
