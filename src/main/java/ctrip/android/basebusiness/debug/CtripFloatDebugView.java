/*
 * A FrameLayout holding one 40 dp image at its top-left, placed by the image's top and left
 * margins. The touch listener tells a tap from a drag. A press that moves more than 5 dp in total
 * becomes a drag that shifts the margins, while a release with no drag calls the OnOpenListener.
 * Callers also place the button through setImageMargin, which clamps both margins at zero.
 */
package ctrip.android.basebusiness.debug;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.foundation.util.DeviceUtil;

/**
 * A small floating button over a page that opens the debug screens when tapped; it can be dragged
 * out of the way.
 */
public class CtripFloatDebugView extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    private final ImageView imageView;
    private OnOpenListener onOpenListener;
    /**
     * Raw screen point the next move is measured from.
     */
    private float downX, downY;
    /**
     * Once true it stays true until the next ACTION_DOWN, so that gesture's release does not open
     * the debug screens.
     */
    private boolean dragged;

    public CtripFloatDebugView(Context context, int imageRes) {
        super(context);
        imageView = new ImageView(context);
        imageView.setImageResource(imageRes);
        int size = DeviceUtil.getPixelFromDip(40);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        addView(imageView, params);
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // The threshold is |dx| + |dy|; with getPixelFromDip(5) at 10 px, a move
                        // of 6 px right and 5 px down sums to 11 and starts a drag.
                        if (dragged || Math.abs(dx) + Math.abs(dy) > DeviceUtil.getPixelFromDip(5)) {
                            dragged = true;
                            setImageMargin(lp.topMargin + (int) dy, lp.leftMargin + (int) dx);
                            // Resetting the origin makes each later move apply only the change
                            // since the previous event.
                            downX = event.getRawX();
                            downY = event.getRawY();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged && onOpenListener != null) {
                            onOpenListener.onOpen();
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed and leave dragged as it
                // is.
                return false;
            }
        });
    }

    /**
     * Places the button with its top-left corner at the given offsets (pixels) inside this view.
     */
    public void setImageMargin(int top, int left) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.topMargin = Math.max(0, top);
        lp.leftMargin = Math.max(0, left);
        imageView.setLayoutParams(lp);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }
}
