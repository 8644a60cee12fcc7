/*
 * Renders video frames in a TextureView and matches either the view's size or its content
 * transform to the video's aspect ratio. Callers report the decoded size through adaptVideoSize,
 * which stores it and requests layout, and onMeasure does the rest. When the view is rotated 90 or
 * 270 degrees, onMeasure first swaps the width and height specs. In dynamic-fill mode the view
 * keeps the full spec size and a matrix fits or crops the picture inside it. Otherwise the
 * measured size itself is shrunk to the video ratio, and resetTextureView keeps the surface buffer
 * size in step.
 */
package ctrip.base.ui.videoplayer.player.render;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.view.TextureView;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;

import java.lang.reflect.Method;

public class CTVideoPlayerTextureView extends TextureView {
    /**
     * Buffer size last applied to the SurfaceTexture; it is updated only when a resize is actually
     * applied, so a skipped resize is retried on the next measure.
     */
    private int lastBufferSizeW;
    private int lastBufferSizeH;

    /**
     * Decoded video size from adaptVideoSize; while either value is zero, no buffer resize,
     * transform or aspect fit happens.
     */
    private int videoWidth;
    private int videoHeight;
    private CTVideoPlayer ctVideoPlayer;
    private boolean isDynamicAdaptFillModel = false;

    public CTVideoPlayerTextureView(Context context) {
        super(context);
    }

    /**
     * Resizes the SurfaceTexture's default buffer only when the size differs from the last applied
     * one, a video size is known and the texture exists. The released check runs only from API 26
     * (O), where isReleased exists; on older versions only the null check guards the call.
     */
    private void resetTextureView(int width, int height) {
        if (lastBufferSizeW != width || lastBufferSizeH != height) {
            boolean isTextureViewReleased = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getSurfaceTexture() == null || getSurfaceTexture().isReleased()) {
                    isTextureViewReleased = true;
                }
            }
            if (videoWidth > 0 && videoHeight > 0 && getSurfaceTexture() != null && !isTextureViewReleased) {
                getSurfaceTexture().setDefaultBufferSize(width, height);
                lastBufferSizeW = width;
                lastBufferSizeH = height;
            }
        }
    }

    /**
     * CTVideoPlayerUtil.isCenterCropImage picks crop-to-fill or fit-inside from the player and
     * both sizes; the video-size check also keeps the divisions below from dividing by zero.
     */
    private void updateTextureViewModel(int containerWidth, int containerHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            if (CTVideoPlayerUtil.isCenterCropImage(this.ctVideoPlayer, containerWidth, containerHeight, videoWidth, videoHeight)) {
                updateTextureViewSizeCenterCrop(containerWidth, containerHeight);
            } else {
                updateTextureViewSizeCenter(containerWidth, containerHeight);
            }
        }
    }

    /**
     * TextureView stretches its buffer to the view bounds, so the pre-scale by video/container
     * undoes the stretch and the pre-translate centres the picture at its own pixel size; the
     * post-scale about the view centre then applies the smaller ratio. Example: container 1000x500
     * and video 400x400 give sx 2.5, sy 1.25 and offset 300,50, so the final picture is 500x500
     * with 250-pixel bars left and right.
     */
    private void updateTextureViewSizeCenter(int containerWidth, int containerHeight) {

        float sxBase;
        float syBase;
        float sx = (float) containerWidth / (float) videoWidth;
        float sy = (float) containerHeight / (float) videoHeight;

        Matrix matrix = new Matrix();
        int x = (containerWidth - videoWidth) / 2;
        int y = (containerHeight - videoHeight) / 2;

        matrix.preTranslate(x, y);
        sxBase = (float) videoWidth / (float) containerWidth;
        syBase = (float) videoHeight / (float) containerHeight;
        matrix.preScale(sxBase, syBase);
        if (sx >= sy) {
            matrix.postScale(sy, sy, containerWidth / 2, containerHeight / 2);
        } else {
            matrix.postScale(sx, sx, containerWidth / 2, containerHeight / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Same steps as the fit case, but the larger ratio is used, so the picture covers the view and
     * the view bounds cut off the overflow; with the 1000x500 container and 400x400 video, scale
     * 2.5 gives 1000x1000, of which the middle 500 rows show.
     */
    private void updateTextureViewSizeCenterCrop(int containerWidth, int containerHeight) {

        float sxBase;
        float syBase;
        float sx = (float) containerWidth / (float) videoWidth;
        float sy = (float) containerHeight / (float) videoHeight;

        Matrix matrix = new Matrix();
        int x = (containerWidth - videoWidth) / 2;
        int y = (containerHeight - videoHeight) / 2;
        float scale = (sx >= sy) ? sx : sy;

        matrix.preTranslate(x, y);
        sxBase = (float) videoWidth / (float) containerWidth;
        syBase = (float) videoHeight / (float) containerHeight;
        matrix.preScale(sxBase, syBase);
        matrix.postScale(scale, scale, containerWidth / 2, containerHeight / 2);
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Only a changed size triggers layout, so repeated reports of the same size cost no measure
     * pass.
     */
    public void adaptVideoSize(int realVideoWidth, int realVideoHeight) {
        if (videoWidth != realVideoWidth || videoHeight != realVideoHeight) {
            videoWidth = realVideoWidth;
            videoHeight = realVideoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempWidthMeasureSpec = widthMeasureSpec;
        int tempHeightMeasureSpec = heightMeasureSpec;
        float videoRotationDegree = getRotation();
        if (videoRotationDegree == 90 || videoRotationDegree == 270) {
            tempWidthMeasureSpec = heightMeasureSpec;
            tempHeightMeasureSpec = widthMeasureSpec;
        }

        // The view takes the full spec size and the transform adapts the picture.
        if (this.isDynamicAdaptFillModel) {
            int width = MeasureSpec.getSize(tempWidthMeasureSpec);
            int height = MeasureSpec.getSize(tempHeightMeasureSpec);
            updateTextureViewModel(width, height);
            resetTextureView(width, height);
            super.onMeasure(tempWidthMeasureSpec, tempHeightMeasureSpec);
        } else {
            // For UNSPECIFIED this yields the video size (0 before it is known); otherwise it
            // yields the spec size.
            int width = getDefaultSize(videoWidth, tempWidthMeasureSpec);
            int height = getDefaultSize(videoHeight, tempHeightMeasureSpec);

            if (videoWidth > 0 && videoHeight > 0) {
                // The buffer gets the size from before the fit; width and height are then reset to
                // the raw spec sizes and shrunk to the video ratio.
                resetTextureView(width, height);
                int widthMode = MeasureSpec.getMode(tempWidthMeasureSpec);
                width = MeasureSpec.getSize(tempWidthMeasureSpec);
                int heightMode = MeasureSpec.getMode(tempHeightMeasureSpec);
                height = MeasureSpec.getSize(tempHeightMeasureSpec);

                // Both sides fixed: the side that is too long shrinks. Example: 1080x1080 with a
                // 1920x1080 video compares 2073600 with 1166400, so height becomes 1080*1080/1920
                // = 607.
                if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                    if (videoWidth * height < width * videoHeight) {
                        width = videoWidth * height / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = videoHeight * width / videoWidth;
                    }
                } else if (widthMode == MeasureSpec.EXACTLY) {
                    int tempHeight = videoHeight * width / videoWidth;
                    if (heightMode == MeasureSpec.AT_MOST && tempHeight > height) {
                        width = videoWidth * height / videoHeight;
                    } else {
                        height = tempHeight;
                    }
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    int tempWidth = videoWidth * height / videoHeight;
                    if (widthMode == MeasureSpec.AT_MOST && tempWidth > width) {
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = tempWidth;
                    }
                } else {
                    int tempWidth = videoWidth;
                    int tempHeight = videoHeight;
                    if (heightMode == MeasureSpec.AT_MOST && tempHeight > height) {
                        tempHeight = height;
                        tempWidth = videoWidth * height / videoHeight;
                    }
                    if (widthMode == MeasureSpec.AT_MOST && tempWidth > width) {
                        tempWidth = width;
                        tempHeight = videoHeight * width / videoWidth;
                    }
                    width = tempWidth;
                    height = tempHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Does not request layout itself, so the mode applies from the next measure; the player is
     * read by isCenterCropImage on each dynamic measure.
     */
    public void setIsDynamicAdaptFillModel(boolean dynamicAdaptFillModel, CTVideoPlayer player) {
        isDynamicAdaptFillModel = dynamicAdaptFillModel;
        ctVideoPlayer = player;
    }

    @Override
    public void setRotation(float rotation) {
        // onMeasure swaps the specs by rotation, so a real change needs a new layout pass.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }


    /**
     * Calls TextureView's declared updateLayerAndInvalidate by reflection, only once a video size
     * and SurfaceTexture exist; any failure, including the method not being found, is printed and
     * ignored.
     */
    public void updateTextureViewLayer() {
        if (videoWidth > 0 && videoHeight > 0 && getSurfaceTexture() != null) {
            try {
                Method method = TextureView.class.getDeclaredMethod("updateLayerAndInvalidate");
                method.setAccessible(true);
                method.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
