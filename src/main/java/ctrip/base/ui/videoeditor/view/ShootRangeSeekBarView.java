/*
 * Draws two draggable thumbs over a strip and keeps them in order, at least one thumb width apart.
 * The caller places the thumbs with setThumbValue, fixes the right limit with initMaxWidth and
 * shows the chosen length with setStartEndTime. A touch picks the thumb under the finger and moves
 * it by the finger's change within its limits, telling every listener at the start, on each move
 * and at the stop. getThumbs and setThumbs save and restore the thumbs' places.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditor.interfaces.OnRangeSeekBarListener;
import ctrip.base.ui.videoeditor.model.VideoThumbModel;
import ctrip.base.ui.videoeditor.utils.VideoCutTimeUtils;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut range bar over the frame list: a left and a right thumb that the user drags. A thumb's
 * value is the x of its left edge; the range runs from the left thumb's right edge to the right
 * thumb's left edge, and the outside is shaded.
 */
public class ShootRangeSeekBarView extends View {

    /**
     * Always two entries, index 0 left and 1 right, so a thumb's index is also its list position;
     * setThumbValue, setThumbs and moveThumb rely on that.
     */
    private final List<VideoThumbModel> thumbs = new ArrayList<>();
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Taken from the left thumb image, or 12 dp if it fails to load; both thumbs use this width
     * for hit tests, limits and drawing.
     */
    private int thumbWidth;
    /**
     * The right thumb's upper limit; while it is 0, the view's width minus one thumb is used
     * instead.
     */
    private float maxValue;
    /**
     * Index of the thumb being dragged, or -1 when none; a gesture that starts away from both
     * thumbs is ignored until it ends.
     */
    private int currentThumb = -1;
    /**
     * The last x seen, so each move applies only the change since the previous event.
     */
    private float lastTouchX;
    /**
     * In ms, as onDraw divides the span by 1000; used only for the length label.
     */
    private int startTime;
    private int endTime;

    public ShootRangeSeekBarView(Context context) {
        this(context, null);
    }

    public ShootRangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShootRangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Bitmap left = BitmapFactory.decodeResource(getResources(), R.drawable.common_video_cut_btn_left);
        Bitmap right = BitmapFactory.decodeResource(getResources(), R.drawable.common_video_cut_btn_right);
        // If the drawables fail to decode, the thumbs still move but are not drawn.
        thumbWidth = left != null ? left.getWidth() : DeviceUtil.getPixelFromDip(12);
        for (int i = 0; i < 2; i++) {
            VideoThumbModel thumb = new VideoThumbModel();
            thumb.index = i;
            thumb.bitmap = i == 0 ? left : right;
            thumbs.add(thumb);
        }
        shadowPaint.setColor(Color.parseColor("#99000000"));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DeviceUtil.getPixelFromDip(2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DeviceUtil.getPixelFromDip(12));
        setFocusable(true);
    }

    /**
     * duration: the video length in ms; pixelRangeMax: the pixels that the whole video spans;
     * maxSeconds: the longest range shown, in seconds. The bar itself works in pixels only: its
     * bounds are the thumbs' places that the caller sets next.
     */
    public void initThumbForRangeSeekBar(int duration, float pixelRangeMax, int maxSeconds) {
        // Reports each thumb's present value, which is 0 unless set earlier; listeners added after
        // this call get no onCreate.
        for (VideoThumbModel thumb : thumbs) {
            for (OnRangeSeekBarListener listener : listeners) {
                listener.onCreate(this, thumb.index, thumb.value);
            }
        }
    }

    /**
     * index must be 0 or 1; the value is stored as given, without the limits moveThumb applies.
     */
    public void setThumbValue(int index, float value) {
        thumbs.get(index).value = value;
        invalidate();
    }

    /** The right thumb's present place is as far right as it may go. */
    public void initMaxWidth() {
        // Call after placing the right thumb; calling it earlier stores 0, which keeps the
        // view-width fallback.
        maxValue = thumbs.get(1).value;
    }

    public void setStartEndTime(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        invalidate();
    }

    /** A copy of both thumbs, so a later drag leaves the returned ones as they were. */
    public List<VideoThumbModel> getThumbs() {
        List<VideoThumbModel> copy = new ArrayList<>();
        for (VideoThumbModel thumb : thumbs) {
            copy.add(thumb.copy());
        }
        return copy;
    }

    /**
     * Only values are restored, matched by each saved thumb's index; there is no invalidate here,
     * so the old places stay on screen until something redraws.
     */
    public void setThumbs(List<VideoThumbModel> saved) {
        for (VideoThumbModel thumb : saved) {
            thumbs.get(thumb.index).value = thumb.value;
        }
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * The left thumb is checked first, so where the two zones overlap the left one wins. Example:
     * with thumbWidth 30, left at 100 and right at 130, x 150 lies in both zones (70 to 160 and
     * 100 to 190) and picks the left thumb.
     */
    private int getClosestThumb(float x) {
        for (VideoThumbModel thumb : thumbs) {
            // a little slack around the thumb, as it is narrow
            if (x >= thumb.value - thumbWidth && x <= thumb.value + thumbWidth * 2) {
                return thumb.index;
            }
        }
        return -1;
    }

    /**
     * The left thumb stays between the left padding and one width before the right thumb; the
     * right thumb stays between one width after the left thumb and its limit. Example: right at
     * 300 and thumbWidth 30, the left thumb at 250 dragged by +40 stops at 270, not 290.
     */
    private void moveThumb(int index, float dx) {
        VideoThumbModel thumb = thumbs.get(index);
        float value = thumb.value + dx;
        if (index == 0) {
            float min = getPaddingLeft();
            float max = thumbs.get(1).value - thumbWidth;
            value = Math.max(min, Math.min(max, value));
        } else {
            float min = thumbs.get(0).value + thumbWidth;
            float max = maxValue > 0 ? maxValue : getWidth() - thumbWidth;
            value = Math.max(min, Math.min(max, value));
        }
        thumb.value = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentThumb = getClosestThumb(x);
                // Returning false on the down event declines the gesture, so its later events
                // don't reach this view.
                if (currentThumb == -1) {
                    return false;
                }
                lastTouchX = x;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, currentThumb, thumbs.get(currentThumb).value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentThumb == -1) {
                    return false;
                }
                // Moves by the change since the last event, so the thumb keeps its offset from the
                // finger instead of jumping under it.
                moveThumb(currentThumb, x - lastTouchX);
                lastTouchX = x;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, currentThumb, thumbs.get(currentThumb).value);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb == -1) {
                    return false;
                }
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStop(this, currentThumb, thumbs.get(currentThumb).value);
                }
                // Cleared so the next gesture has to land on a thumb again.
                currentThumb = -1;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = thumbs.get(0).value;
        float right = thumbs.get(1).value;
        int height = getHeight();
        // Shades the area left of the left thumb and right of the right thumb's right edge; the
        // thumbs and the chosen range stay unshaded.
        canvas.drawRect(0, 0, left, height, shadowPaint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), height, shadowPaint);
        // The top and bottom lines span the range between the thumbs' inner edges.
        canvas.drawLine(left + thumbWidth, 0, right, 0, linePaint);
        canvas.drawLine(left + thumbWidth, height, right, height, linePaint);
        for (VideoThumbModel thumb : thumbs) {
            if (thumb.bitmap != null) {
                canvas.drawBitmap(thumb.bitmap, null,
                        new android.graphics.RectF(thumb.value, 0, thumb.value + thumbWidth, height), null);
            }
        }
        // The label shows only once setStartEndTime gives a positive span; integer division drops
        // part seconds, so 4500 ms passes 4.
        if (endTime > startTime) {
            String text = VideoCutTimeUtils.convertSecondsToTime((endTime - startTime) / 1000);
            // Drawn just right of the left thumb, with the baseline one text size below the top.
            canvas.drawText(text, left + thumbWidth + DeviceUtil.getPixelFromDip(4), textPaint.getTextSize(), textPaint);
        }
    }
}
