/*
 * Watches touches passing to the pager page and takes over only clearly vertical drags.
 * onInterceptTouchEvent records the down point and claims the gesture once it is vertical enough.
 * onTouchEvent then moves and scales photoView from that point. On release or cancel it either
 * resets the image or leaves it in place for the listener to close. Nothing happens until
 * setmCanMove(true) is called and an image is set through initData or setPhotoView.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;

/**
 * Page of the gallery pager that lets the user drag its image up or down to close it: while the
 * image is not zoomed, a vertical drag moves and shrinks the image and reports the fading
 * progress; released past a quarter of the container height it reports finish (dragged down)
 * or upFinish (dragged up), else it springs back and reports toOrigin.
 */
public class UpDownRelativeLayout extends RelativeLayout {

    public interface PhotoViewMoveListener {
        void finish();

        void moveAlpha(float progress);

        void upFinish();

        void toOrigin();
    }

    /**
     * A value of 0 or less falls back to the view's own height.
     */
    private int maxHeight;
    private ImageView photoView;
    private PhotoViewMoveListener moveListener;
    private boolean mCanMove;
    private float downX;
    private float downY;
    /**
     * True from the intercepted move until up or cancel; onTouchEvent drives the image only while
     * it is set.
     */
    private boolean dragging;
    private final int touchSlop;

    public UpDownRelativeLayout(Context context) {
        this(context, null);
    }

    public UpDownRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the container height, the image that moves and the listener. The screen width and the two flags
     * are kept from the callers' signature; every caller passes false.
     */
    public void initData(int screenWidth, int maxHeight, ImageView photoView, PhotoViewMoveListener listener, boolean flag1, boolean flag2) {
        this.maxHeight = maxHeight;
        this.photoView = photoView;
        this.moveListener = listener;
    }

    public void setmCanMove(boolean canMove) {
        mCanMove = canMove;
    }

    public void setPhotoView(ImageView photoView) {
        this.photoView = photoView;
    }

    /**
     * A scale above 1.01 counts as zoomed, so 1.005 still allows a drag. Views that are not
     * PhotoView never count as zoomed.
     */
    private boolean imageZoomed() {
        return photoView instanceof PhotoView && ((PhotoView) photoView).getScale() > 1.01f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures with two or more pointers are never intercepted, so pinches reach the child.
        if (!mCanMove || photoView == null || imageZoomed() || ev.getPointerCount() > 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the image's own translation never shifts them.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - downX);
                float dy = Math.abs(ev.getRawY() - downY);
                // The move must pass the touch slop and be more than twice the horizontal move.
                // Example: dy 30 and dx 10 intercepts, but dy 30 and dx 20 does not (30 < 40), so
                // the pager keeps that gesture.
                if (dy > touchSlop && dy > dx * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || photoView == null) {
            return super.onTouchEvent(event);
        }
        float dy = event.getRawY() - downY;
        int height = maxHeight > 0 ? maxHeight : getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with height 2000, dy 600 gives progress 0.7 and scale 0.7. dy 1200
                // gives progress 0.4, but the scale stays at 0.5. A zero height keeps progress at
                // 1.
                float progress = height > 0 ? Math.max(0f, 1f - Math.abs(dy) / height) : 1f;
                photoView.setTranslationX(event.getRawX() - downX);
                photoView.setTranslationY(dy);
                photoView.setScaleX(Math.max(0.5f, progress));
                photoView.setScaleY(Math.max(0.5f, progress));
                if (moveListener != null) {
                    moveListener.moveAlpha(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Closes only on ACTION_UP past a quarter of the height, i.e. past 500 when the
                // height is 2000; a cancel always springs back.
                boolean close = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > height / 4f;
                if (!close) {
                    // Only the spring-back resets the image; on close it keeps its dragged
                    // position and scale.
                    resetImage();
                }
                if (moveListener != null) {
                    if (!close) {
                        moveListener.moveAlpha(1f);
                        moveListener.toOrigin();
                    } else if (dy > 0) {
                        moveListener.finish();
                    } else {
                        moveListener.upFinish();
                    }
                }
                return true;
            default:
                // Any other action, such as a second pointer going down mid-drag, is consumed and
                // ignored.
                return true;
        }
    }

    private void resetImage() {
        photoView.setTranslationX(0);
        photoView.setTranslationY(0);
        photoView.setScaleX(1f);
        photoView.setScaleY(1f);
    }
}
