/*
 * TextureView that hands its measured size to a ScaleHelper built with the player. adaptVideoSize
 * passes the decoded size to the helper and forces a layout pass. onMeasure swaps the specs for 90
 * or 270 degree rotation, then uses the helper's width and height. It falls back to the default
 * measure when there is no video size or the helper returns null.
 */
package ctrip.base.ui.videoplayer.player.render;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;

/**
 * 通过 ScaleHelper 计算视频显示尺寸的 TextureView
 */
public class CTVideoPlayerTextureView2 extends TextureView {

    /**
     * Kept alongside the helper's copy to detect changes and to gate measuring and the layer
     * refresh.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private ScaleHelper scaleHelper;

    public CTVideoPlayerTextureView2(Context context, CTVideoPlayer player) {
        super(context);
        scaleHelper = new ScaleHelper(player);
    }

    /**
     * Runs the parent's pending measure and layout synchronously, then requests this view's
     * layout.
     */
    private void forceCallRequestLayout() {
        parentLayout();
        requestLayout();
    }

    private void parentLayout() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            View parentView = (View) parent;
            if (parentView.isLayoutRequested()) {
                // The parent is re-measured at its current size with EXACTLY specs, and its layout
                // box keeps that width and height, offset by its padding; a parent with a zero
                // side is only logged.
                final int widthSpec = MeasureSpec.makeMeasureSpec(parentView.getWidth(), MeasureSpec.EXACTLY);
                final int heightSpec = MeasureSpec.makeMeasureSpec(parentView.getHeight(), MeasureSpec.EXACTLY);
                if (parentView.getWidth() > 0 && parentView.getHeight() > 0) {
                    parentView.measure(widthSpec, heightSpec);
                    int left = parentView.getPaddingLeft() + parentView.getLeft();
                    int top = parentView.getPaddingTop() + parentView.getTop();
                    int right = parentView.getPaddingLeft() + parentView.getLeft() + parentView.getWidth();
                    int bottom = parentView.getPaddingTop() + parentView.getTop() + parentView.getHeight();

                    parentView.layout(left, top, right, bottom);
                } else {
                    LogUtil.d("parent_wh=0");
                }
            }
        }
    }

    /**
     * 请求刷新实际视频和View的尺寸缩放逻辑
     */
    public void adaptVideoSize(int videoWidth, int videoHeight) {
        // An unchanged size returns without touching the helper or layout.
        if (mVideoWidth != videoWidth || mVideoHeight != videoHeight) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            scaleHelper.setVideoSize(videoWidth, videoHeight);
            forceCallRequestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;
        float videoRotationDegree = getRotation();
        if (videoRotationDegree == 90 || videoRotationDegree == 270) {
            widthSpec = heightMeasureSpec;
            heightSpec = widthMeasureSpec;
        }
        int[] result = null;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            result = scaleHelper.doMeasure(widthSpec, heightSpec);
        }
        // null means the helper has no player or no valid video size.
        if (result != null) {
            setMeasuredDimension(result[0], result[1]);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    @Override
    public void setRotation(float rotation) {
        // Measuring depends on rotation, so a changed value forces a relayout.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            forceCallRequestLayout();
        }
    }


    /**
     * 通过反射刷新 TextureView 图层
     */
    public void updateTextureViewLayer() {
        // Failures, including a missing method, are only printed.
        if (mVideoWidth > 0 && mVideoHeight > 0 && getSurfaceTexture() != null) {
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
