/*
 * Shows a draggable overlay button that switches the global SharkEditor on and off. createWindow
 * checks the overlay permission, reads screen and status-bar sizes, measures the button and adds
 * the layout to the WindowManager near the bottom-right corner. Touches go through onTouch to a
 * gesture detector: scrolls move the window through updatePosition, and a single tap toggles the
 * editor and swaps the icon. On finger-up, stickToEdge animates x to the nearer side, and
 * hideInEdge then waits and slides the button mostly off screen. Every animation writes
 * mWindowParams.x and stores itself in mAnimator, which a new drag or snap cancels first.
 */
package com.ctrip.ibu.localization.shark.sharkeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.ctrip.ibu.localization.android.R;

public class SharkEditFloatingWindow implements View.OnTouchListener {

    /**
     * Eager singleton; show, hide and touch handling do nothing useful until createWindow has run
     * and set the window fields.
     */
    private static SharkEditFloatingWindow instance = new SharkEditFloatingWindow();

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private FrameLayout mFloatLayout;
    private ImageView mFloatView;

    private GestureDetectorCompat mGestureDetectorCompat;

    /**
     * Holds the most recently started edge or hide animation, so a later drag or snap can cancel
     * it.
     */
    private ValueAnimator mAnimator;

    /**
     * Pixel sizes read once in createWindow; mHalfOfScreenWidth * 2 stands in for the screen width
     * throughout, so an odd width such as 1081 is treated as 1080.
     */
    private int mStatusBarHeight;
    private int mScreenHeight;
    private int mHalfOfScreenWidth;

    // 悬浮窗进入动画持续的时间
    private final long DURATION_TO_EDGE = 300;
    // 滑入屏幕边缘后保持的时间
    private final long DURATION_TO_STAY = 2000;
    // 悬浮窗退到屏幕外的动画持续时间
    private final long DURATION_TO_HIDE = 300;

    // 当退到屏幕外时仍要在屏幕内露出的宽度
    private int IN_SCREEN_OFFSET = 50;

    /**
     * Optional; notified after each tap toggles the editor.
     */
    private OnSharkEditorSingleTapListener onSingleTapListener;

    private SharkEditFloatingWindow() {

    }

    /**
     * Animates the window's x from start to end over DURATION_TO_EDGE, pushing the new x to the
     * WindowManager on each frame, then chains into hideInEdge on the side where it stopped.
     */
    private void animateToEdge(int start, int end) {
        // ofInt with no target is the inherited ValueAnimator factory, so this only produces
        // values; the update listener applies them.
        mAnimator = ObjectAnimator.ofInt(start, end);

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mWindowParams.x = (int) valueAnimator.getAnimatedValue();

                // Skips the layout update once the view has been removed by destroyWindow, because
                // updateViewLayout on a view that is not attached throws.
                if (mFloatLayout.getParent() != null)
                    mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // 滑入屏幕边缘后，悬浮窗滑出
                if (mWindowParams.x < mHalfOfScreenWidth) {
                    // A final x left of the screen middle means the button is on the left edge, so
                    // it hides to the left; otherwise it hides to the right.
                    hideInEdge(-1);
                } else {
                    hideInEdge(1);
                }
            }
        });

        mAnimator.setDuration(DURATION_TO_EDGE)
                .start();
    }

    /**
     * Below API 25 no check is made and the result is always true; API 26 asks AppOpsManager, and
     * every other newer level uses Settings.canDrawOverlays.
     */
    public static boolean canDrawOverlays(Activity context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT == 26) {
                return checkDrawOverlayPermissionV26(context);
            } else {
                return Settings.canDrawOverlays(context);
            }
        } else {
            return true;
        }
    }

    /**
     * Reads the system-alert-window app-op for this uid and package; only MODE_ALLOWED counts, so
     * MODE_DEFAULT or MODE_IGNORED gives false.
     */
    private static boolean checkDrawOverlayPermissionV26(Activity context) {
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 75 dp at density 2.75
     * gives 206.25 + 0.5, which becomes 206.
     */
    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static SharkEditFloatingWindow getInstance() {
        return instance;
    }

    // 使悬浮窗滑出屏幕
    private void hideInEdge(int orientation) {
        int toX;

        // Distance to push left so only IN_SCREEN_OFFSET pixels stay visible; createWindow caps
        // the offset at the button width, so this is never negative.
        int endX = mFloatView.getMeasuredWidth() - IN_SCREEN_OFFSET;
        // Left side: slides from x 0 to -(width - offset), e.g. a 150 px button with a 50 px
        // offset ends at -100, leaving 50 px visible. Right side on a 1080 px screen: from 930 to
        // 1030.
        if (orientation < 0) {
            toX = -endX;
            mAnimator = ObjectAnimator.ofInt(0, toX);
        } else {
            toX = mHalfOfScreenWidth * 2 - mFloatLayout.getMeasuredWidth();
            mAnimator = ObjectAnimator.ofInt(toX, mHalfOfScreenWidth * 2 - IN_SCREEN_OFFSET);
        }

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mWindowParams.x = (int) valueAnimator.getAnimatedValue();
                if (mFloatLayout.getParent() != null)
                    mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);

            }
        });

        // The button rests at the edge for DURATION_TO_STAY before sliding out; touching it in
        // that window cancels this animator through mAnimator.
        mAnimator.setStartDelay(DURATION_TO_STAY);
        mAnimator.setDuration(DURATION_TO_HIDE)
                .start();
    }

    /**
     * Inverse of dip2px with the same round-half-up step.
     */
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // 使悬浮窗滑入边缘
    private void stickToEdge(int startX) {
        // Stops whatever animation mAnimator currently refers to before a new one takes it over.
        if (mAnimator != null)
            mAnimator.cancel();

        // Picks the nearer side from the left x, e.g. on a 1080 px screen x = 600 is not below
        // 540, so the button goes to 1080 minus its width.
        if (startX < mHalfOfScreenWidth) {
            animateToEdge(startX, 0);
        } else {
            animateToEdge(startX, mHalfOfScreenWidth * 2 - mFloatView.getMeasuredWidth());
        }
    }

    // 更新悬浮球的位置
    private void updatePosition(int rawX, int rawY) {
        // A drag takes over from any snap or hide animation in progress.
        if (mAnimator != null)
            mAnimator.cancel();

        // 边界限制
        if (rawY < mStatusBarHeight + mFloatView.getMeasuredHeight() / 2
                || rawY > mScreenHeight - mFloatView.getMeasuredHeight() / 2)
            return;

        // Centers the button on the finger by turning the raw touch point into the window's
        // top-left corner, then subtracts the status bar height from y.
        mWindowParams.x = rawX - mFloatView.getMeasuredWidth() / 2;
        mWindowParams.y = rawY - mFloatView.getMeasuredHeight() / 2 - mStatusBarHeight;

        // The params change at once, but the WindowManager update is queued on the view's UI
        // thread.
        mFloatView.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatLayout.getParent() != null)
                    mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);
            }
        });
    }

    public void createWindow(Activity activity) {
        // Does nothing when the layout is already attached or the overlay permission is missing;
        // after destroyWindow a fresh layout is inflated here.
        if (isWindowCreated()) return;

        if (!canDrawOverlays(activity)) {
            return;
        }

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Screen size comes from the default display in pixels; half the width is kept as the
        // snapping midpoint.
        mHalfOfScreenWidth = point.x / 2;
        // mStatusBarHeight gets the platform status bar height, or 0 if it is not defined.
        int statusBarResId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = statusBarResId > 0 ? activity.getResources().getDimensionPixelSize(statusBarResId) : 0;
        mScreenHeight = point.y;

        mWindowParams = new WindowManager.LayoutParams();

        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            else
                mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        mWindowParams.gravity = Gravity.START | Gravity.TOP;

        /*
         * 设置Window flag
         */
        mWindowParams.format = PixelFormat.TRANSLUCENT;

        // NOT_FOCUSABLE leaves keyboard and focus with the app underneath; LAYOUT_NO_LIMITS lets x
        // go negative so hideInEdge can push the button partly off screen.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 设置悬浮窗口长宽数据
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Inflated from the application context with no parent, matching the application-context
        // WindowManager it is added to.
        mFloatLayout = (FrameLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.localization_floatingview_sharkedit, null);
        if (mFloatLayout.getParent() != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        mFloatView = mFloatLayout.findViewById(R.id.iv_shark_edit);
        // Measured before attachment so its width and height are known for the offset cap, the
        // start position and the boundary checks.
        mFloatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Caps the 50 px default at the button width.
        IN_SCREEN_OFFSET = Math.min(IN_SCREEN_OFFSET, mFloatView.getMeasuredWidth());

        // Starts flush with the right edge, 75 dp above the bottom, e.g. x = 1080 - 150 = 930.
        mWindowParams.x = mHalfOfScreenWidth * 2 - mFloatView.getMeasuredWidth();
        mWindowParams.y = point.y - dip2px(activity, 75);

        mGestureDetectorCompat = new GestureDetectorCompat(activity.getApplicationContext(), new GestureListener());

        mFloatView.setOnTouchListener(this);
        // onDown returns false, so onTouch returns false for ACTION_DOWN; being clickable lets the
        // view's own handling take the down event, so later move and up events still reach this
        // listener.
        mFloatView.setClickable(true);
        mWindowManager.addView(mFloatLayout, mWindowParams);
    }


    /**
     * Detaches the window but keeps the references, so isWindowCreated turns false while show and
     * hide still act on the detached layout.
     */
    public void destroyWindow() {
        if (mFloatLayout != null && mWindowManager != null) {
            if (mFloatLayout.getParent() != null) {
                mWindowManager.removeView(mFloatLayout);
            }
        }
    }

    /**
     * Only sets GONE; unlike showFloatingWindow it does not change the SharkEditor float-view
     * flag.
     */
    public void hideFloatingWindow() {
        if (mFloatLayout == null) return;
        mFloatLayout.setVisibility(View.GONE);
    }

    public boolean isWindowCreated() {
        return mFloatLayout != null && mFloatLayout.getParent() != null;
    }

    /**
     * A window that was never created counts as hidden.
     */
    public boolean isWindowHidden() {
        return mFloatLayout == null || mFloatLayout.getVisibility() == View.GONE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every finger-up snaps to an edge, after a tap as well as after a drag; the event is
        // still passed on to the detector below.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            stickToEdge(mWindowParams.x);
        }

        // The detector's answer becomes the listener's return value, so scroll and tap events
        // report as consumed.
        return mGestureDetectorCompat.onTouchEvent(event);
    }

    public void setOnSingleTapListener(OnSharkEditorSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    public void showFloatingWindow() {
        if (mFloatLayout == null) return;
        mFloatLayout.setVisibility(View.VISIBLE);
        SharkEditor.INSTANCE.setFloatViewOpen(true);
    }

    /**
     * Turns raw touches into drags and taps; declining onDown leaves ACTION_DOWN to the clickable
     * view.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw coordinates are screen-relative, which is what updatePosition expects.
            updatePosition((int) e2.getRawX(), (int) e2.getRawY());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            SharkEditor editor = SharkEditor.INSTANCE;
            // Flips the global editor state, then shows the red icon while editing is enabled and
            // the plain icon otherwise.
            editor.setEnable(!editor.getEnable());
            if (editor.getEnable()) {
                mFloatView.setImageResource(R.drawable.localization_shark_red);
            } else {
                mFloatView.setImageResource(R.drawable.localization_shark);
            }
            // The listener receives the new state after the icon has already changed.
            if (onSingleTapListener != null) {
                onSingleTapListener.onEditorEnable(editor.getEnable());
            }
            return true;
        }
    }

    public interface OnSharkEditorSingleTapListener {
        void onEditorEnable(boolean enable);
    }

}
