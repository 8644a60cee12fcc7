/*
 * Computes the view size for content of a known pixel size, either fitting it inside the spec size
 * or growing one side so it covers that size. setVideoSize must come first. doMeasure reads the
 * player's scaling mode to choose fit or fill, and getShowArea then produces the width-height
 * pair.
 */
package ctrip.base.ui.videoplayer.player.render;

import android.view.View;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.util.UBTLogUtil;

public class ScaleHelper {
    private CTVideoPlayer mVideoPlayer;

    /**
     * 视频的尺寸
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public ScaleHelper(CTVideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    /**
     * Returns {width, height}. A zero side is derived from the other by the video ratio, and if
     * both are zero both stay zero. In fill mode one side grows: 1080x1080 with a 1920x1080 video
     * becomes 1920x1080. In fit mode one side shrinks: the same input becomes 1080x607.
     */
    private int[] getShowArea(boolean isFullModeConfig, int currentWidth, int currentHeight) {

        if (currentWidth == 0 || currentHeight == 0) {
            if (currentWidth == 0) {
                currentWidth = mVideoWidth * currentHeight / mVideoHeight;
            }
            if (currentHeight == 0) {
                currentHeight = mVideoHeight * currentWidth / mVideoWidth;
            }
            return new int[]{currentWidth, currentHeight};
        }
        if (isFullModeConfig) {
            if (mVideoWidth * currentHeight > currentWidth * mVideoHeight) {
                currentWidth = mVideoWidth * currentHeight / mVideoHeight;
            } else {
                currentHeight = mVideoHeight * currentWidth / mVideoWidth;
            }
        } else {
            if (mVideoWidth * currentHeight < currentWidth * mVideoHeight) {
                currentWidth = mVideoWidth * currentHeight / mVideoHeight;
            } else if (mVideoWidth * currentHeight > currentWidth * mVideoHeight) {
                currentHeight = mVideoHeight * currentWidth / mVideoWidth;
            }
        }
        return new int[]{currentWidth, currentHeight};
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public int[] doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // null tells callers to use their default measure.
        if (mVideoPlayer == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return null;
        }
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Non-EXACTLY specs are only logged; their sizes are still used.
        if (widthMode != View.MeasureSpec.EXACTLY || heightMode != View.MeasureSpec.EXACTLY) {
            UBTLogUtil.logDevTrace("o_videoplayer_domeasure_not_exactly", null);
        }

        boolean isFullModeConfig = true;
        CTVideoPlayerModel.ScalingModeInEmbedEnum scalingModeInEmbedEnum = mVideoPlayer.getScalingModeInEmbedEnum();
        // ASPECT_FILL fills only when the player reports an embedded window and fits otherwise.
        if (scalingModeInEmbedEnum == CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FILL) {
            isFullModeConfig = mVideoPlayer.isEmbedWindow();
        } else if (scalingModeInEmbedEnum == CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_DYNAMIC_FILL) {
            // 按完整显示时视频占容器的比例与阈值比较，决定是否裁切填充
            int fitHeight = widthSize * mVideoHeight / mVideoWidth;
            // Example: a 1080x1920 area with a 1920x1080 video gives fitHeight 607, which fits, so
            // the ratio tested is 607/1920, about 0.32, and fill is chosen only if that exceeds
            // the configured ratio.
            if (fitHeight > heightSize) {
                int fitWidth = mVideoWidth * heightSize / mVideoHeight;
                isFullModeConfig = (float) fitWidth / widthSize > CTVideoPlayerMCDConfig.getAVideoEdgeAdaptRatio();
            } else {
                isFullModeConfig = (float) fitHeight / heightSize > CTVideoPlayerMCDConfig.getAVideoEdgeAdaptRatio();
            }
        } else {
            // Other modes fit: the area is shrunk to the video ratio here, a zero side is skipped
            // so it is not collapsed, and getShowArea in fit mode then derives it from the other
            // side.
            if (heightSize != 0 && mVideoWidth * heightSize < widthSize * mVideoHeight) {
                widthSize = mVideoWidth * heightSize / mVideoHeight;
            } else if (widthSize != 0 && mVideoWidth * heightSize > widthSize * mVideoHeight) {
                heightSize = mVideoHeight * widthSize / mVideoWidth;
            }
            isFullModeConfig = false;
        }
        return getShowArea(isFullModeConfig, widthSize, heightSize);
    }
}
