/*
 * Renders the editor player's video into a TextureView and sizes the view from the video's
 * dimensions. A player core is attached first, and when the surface texture becomes available the
 * view wraps it in a Surface and hands it to that core. Video size, rotation and scale ratio are
 * stored in a measure helper, and each change requests a layout so that onMeasure picks up the
 * helper's new result.
 */
package ctrip.base.ui.videoeditorv2.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;

public class EditorPlayerTextureView extends TextureView implements TextureView.SurfaceTextureListener, IEditorPlayerRender {
    private EditorPlayerMeasureHelper mMeasureHelper = new EditorPlayerMeasureHelper();
    @Nullable
    private EditorPlayerCore mPlayerCore;

    public EditorPlayerTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public void attachToPlayer(@NonNull EditorPlayerCore player) {
        // The core is only stored here. The surface is handed over later in
        // onSurfaceTextureAvailable, so a core attached after the texture is already available
        // gets no surface from this view.
        this.mPlayerCore = player;
    }

    @Override
    public Bitmap doScreenShot() {
        Bitmap bitmap = getBitmap();
        // Logs true when no bitmap could be taken, for example before a surface texture exists.
        LogUtil.d("doScreenShot :" + (bitmap == null));
        return bitmap;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without an attached core the texture is ignored. Seeking to the core's own current
        // position leaves the playback position unchanged.
        if (mPlayerCore != null) {
            Surface surfaceTmp = new Surface(surface);
            mPlayerCore.setSurface(surfaceTmp);
            mPlayerCore.seekTo(mPlayerCore.getCurrentPosition());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void release() {
    }

    @Override
    public void updateTextureViewLayer() {
        // Runs only once a surface texture exists. The private TextureView method is reached by
        // reflection; if the lookup or the call fails, the error is printed and the plain
        // invalidate below still runs.
        if (null != getSurfaceTexture()) {
            try {
                Method method = TextureView.class.getDeclaredMethod("updateLayerAndInvalidate");
                method.setAccessible(true);
                method.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper returns the width at index 0 and the height at index 1.
        int[] size = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight, int rotation) {
        // Non-positive sizes are ignored, which keeps the previous size and rotation. The rotation
        // goes to the helper and is also applied as the view's own rotation.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight, rotation);
            setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    public void setScreenScaleRatio(float screenScaleRatio) {
        mMeasureHelper.setScreenScaleRatio(screenScaleRatio);
        requestLayout();
    }
}
