/*
 * ImageView for a video cover that measures itself through ScaleHelper once setImagePlayer has
 * supplied a player, so it scales like the video. The content size comes from the bitmap passed to
 * setBitmapRes, or else from the drawable's intrinsic size. Without a player or a positive size,
 * the normal ImageView measure is used.
 */
package ctrip.base.ui.videoplayer.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;

/**
 * 按视频缩放规则测量尺寸的封面 ImageView
 */
public class VideoCoverScaleImageView extends AppCompatImageView {

    private ScaleHelper scaleHelper;
    private Bitmap mBitmap;

    public VideoCoverScaleImageView(Context context) {
        super(context);
    }

    public VideoCoverScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VideoCoverScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = 0;
        int videoHeight = 0;
        if (mBitmap != null) {
            videoWidth = mBitmap.getWidth();
            videoHeight = mBitmap.getHeight();
        }

        // Drawables without an intrinsic size report -1, which the positive check below sends to
        // the default measure.
        if (videoWidth <= 0 || videoHeight <= 0) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                videoWidth = drawable.getIntrinsicWidth();
                videoHeight = drawable.getIntrinsicHeight();
            }
        }


        if (scaleHelper != null && videoWidth > 0 && videoHeight > 0) {
            scaleHelper.setVideoSize(videoWidth, videoHeight);
            int[] result = scaleHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            if (result != null) {
                setMeasuredDimension(result[0], result[1]);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A null bitmap clears both the stored bitmap and the shown drawable, so measuring falls back
     * to the default.
     */
    public void setBitmapRes(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap == null) {
            setImageBitmap(null);
            setImageDrawable(null);
        } else {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Each call replaces the helper; before the first call, measuring uses the default.
     */
    public void setImagePlayer(CTVideoPlayer videoPlayer) {
        scaleHelper = new ScaleHelper(videoPlayer);
    }
}
