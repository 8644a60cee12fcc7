package ctrip.base.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;

/**
 * A zoomable image that, while not zoomed, can be dragged down to close the gallery: it tells its
 * SlideDownListener how far it is dragged, and on release whether the drag closes the screen.
 */
public class DragPhotoView extends PhotoView {

    public interface SlideDownListener {
        void onSlideDown(int dragLength);

        void onSlideUp(boolean animationPlaying, boolean isFinishLastElement);
    }

    private SlideDownListener downListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragPhotoView(Context context) {
        super(context);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDownListener(SlideDownListener listener) {
        downListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downListener == null || getDrawable() == null || getScale() > 1.01f || event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() + getTranslationY() - downY;
                if (dragging || (dy > 20 && dy > Math.abs(event.getX() - downX))) {
                    if (!dragging) {
                        // the image's own gestures (its tap, its long press) end where the drag starts
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                    }
                    dragging = true;
                    int length = (int) Math.max(0, dy);
                    setTranslationY(length);
                    downListener.onSlideDown(length);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean finish = getTranslationY() > GalleryDetailActivity.SCROLL_HEIGHT;
                    setTranslationY(0);
                    downListener.onSlideUp(true, finish);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
