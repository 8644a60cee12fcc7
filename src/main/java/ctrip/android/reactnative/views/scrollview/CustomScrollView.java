/*
 * Hosts a ScrollView between a pull-down header and a drag-up footer, and turns over-scroll at the
 * list's edges into refresh and load-more gestures. dispatchTouchEvent watches vertical moves and,
 * once the list sits at an edge, feeds offsets to trackMotionScroll. trackMotionScroll damps them,
 * advances mScrollState through pull, release, loading and finish, and shifts the header or footer
 * layout together with the content layout by scrollY. On release, the inner FlingRunnable either
 * animates the displaced layout back to zero or to the release height (entering a loading state),
 * or replays the finger's velocity through the same trackMotionScroll path on animation frames.
 * settleScrollDone leads out of a loading state, after which a delayed runnable returns everything
 * to rest, and destory removes the posted runnables.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import ctrip.foundation.FoundationContextHolder;

public class CustomScrollView extends ViewGroup {

    /**
     * True only when a footer is attached and reports drag enabled; every footer move and footer
     * callback below is gated on this.
     */
    private boolean allowDrag() {
        return mScrollFooter != null && mScrollFooter.enableDrag();
    }

    /**
     * True only when a header is attached and reports refresh enabled; header moves and header
     * callbacks are gated on this.
     */
    private boolean allowRefresh() {
        return mScrollHeader != null && mScrollHeader.enableRefresh();
    }

    /**
     * 当前拖动距离是否是向上拖动
     */
    private boolean hasDragScrollUp() {
        // The footer layout's scrollY turns positive when the footer is dragged up into view, so
        // any positive value means it is showing.
        return mContentLayout != null
                && mFooterLayout.getScrollY() > 0;
    }

    /**
     * 当前滚动距离是否是向下滚动
     */
    private boolean hasPullScrollDown() {
        // The header layout is scrolled by the negated downward finger offset, so a negative
        // scrollY means the header has been pulled into view.
        return mContentLayout != null
                && mHeaderLayout.getScrollY() < 0;
    }

    /**
     * Obtain a velocity tracker, or clear the existing one
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        } else {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Used on MOVE so that tracking still works when no DOWN reached this view first.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initViews(@NonNull Context context) {
        mTouchMode = TOUCH_MODE_REST;
        mScrollState = SCROLL_STATE_REST;
        // Density converts rescroll distances to dp when computing animation durations.
        mDensity = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingRunnable = new FlingRunnable();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Header and footer are added before the content layout, so the content is drawn last, on
        // top of them.
        mHeaderLayout = new FrameLayout(context);
        addView(mHeaderLayout);
        mFooterLayout = new FrameLayout(context);
        addView(mFooterLayout);
        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Applies an offset in finger direction (positive means downward) to the header or the footer,
     * never both, and moves the content layout by the same amount. reachedTop and reachedBottom
     * are true while the ScrollView can still scroll up or down, so !reachedTop means its content
     * sits at the top. With cheat set, a header or footer that is already displaced may keep
     * moving even after the list has left its edge.
     */
    private void offsetChildrenTopAndBottom(int offset, boolean cheat) {
        boolean reachedTop = mScrollView != null && mScrollView.canScrollVertically(-1);
        boolean reachedBottom = mScrollView != null && mScrollView.canScrollVertically(1);
        int headerOffset = mHeaderLayout.getScrollY();
        int footOffset = mFooterLayout.getScrollY();
        boolean allowedMoveHeader = allowRefresh() && (((headerOffset <= 0 && !reachedTop) || (headerOffset < 0 && cheat)));
        boolean allowedMoveFooter = allowDrag() && (((footOffset >= 0 && !reachedBottom) || (footOffset > 0 && cheat)));
        // The footer also needs the ScrollView to be scrollable in at least one direction, so
        // content that fits entirely never reveals the footer.
        allowedMoveFooter = allowedMoveFooter && (reachedTop || reachedBottom);
        // When both sides qualify, the header takes the offset.
        if (allowedMoveHeader) {
            // Clamps a return so the header stops exactly at zero: headerOffset -30 with offset
            // -50 becomes offset -30, and scrollBy(0, 30) leaves scrollY at 0.
            if (offset <= 0 && Math.abs(offset) > Math.abs(headerOffset)) {
                offset = -Math.abs(headerOffset);
            }
            mHeaderLayout.scrollBy(0, -offset);
            mContentLayout.scrollBy(0, -offset);
            onHeaderOffsetChange();
        } else if (allowedMoveFooter) {
            // Same clamp for the footer: footOffset 40 with offset 70 becomes 40, bringing scrollY
            // back to exactly 0.
            if (offset >= 0 && Math.abs(offset) > Math.abs(footOffset)) {
                offset = Math.abs(footOffset);
            }
            mFooterLayout.scrollBy(0, -offset);
            mContentLayout.scrollBy(0, -offset);
            onFooterOffsetChange();
        }
    }

    private void onFooterOffsetChange() {
        // Reports the displacement as a positive pixel count, and only when it differs from the
        // last value reported.
        int offset = Math.abs(mFooterLayout.getScrollY());
        if (offset != mLastFooterOffset) {
            mLastFooterOffset = offset;
            if (allowDrag()) {
                mScrollFooter.onFooterOffsetChange(mLastFooterOffset);
            }
        }
    }

    private void onHeaderOffsetChange() {
        // Reports the header displacement as a positive pixel count, only on change, so repeated
        // frames at one position send one callback.
        int offset = Math.abs(mHeaderLayout.getScrollY());
        if (offset != mLastHeaderOffset) {
            mLastHeaderOffset = offset;
            if (allowRefresh()) {
                mScrollHeader.onHeaderOffsetChange(mLastHeaderOffset);
            }
        }
    }

    private void onStateChanged(int currentState) {
        // A direct jump between the two loading states is ignored, so a running header load cannot
        // be replaced by a footer load or the other way round.
        if ((currentState == SCROLL_STATE_LOADING_FOOTER && mScrollState == SCROLL_STATE_LOADING_HEADER)
                || (currentState == SCROLL_STATE_LOADING_HEADER && mScrollState == SCROLL_STATE_LOADING_FOOTER)) {
            return;
        }
        boolean pullDown = hasPullScrollDown();
        boolean dragUp = hasDragScrollUp();
        if (currentState != mScrollState) {
            // PULL is stored only while the header or footer is actually displaced; every other
            // state is stored unconditionally.
            if (currentState != SCROLL_STATE_PULL
                    || dragUp || pullDown) {
                mScrollState = currentState;
            }

            // Listeners get LOADING_HEADER for both loading states, so a footer sees one loading
            // code: LOADING_FOOTER (6) is passed on as 4.
            int state = mScrollState == SCROLL_STATE_LOADING_FOOTER ? SCROLL_STATE_LOADING_HEADER : mScrollState;
            // The header is preferred; when neither side is displaced, mScrollState still changes
            // but no listener hears about it.
            if (pullDown && allowRefresh()) {
                mScrollHeader.onHeaderStateChange(state);
            } else if (dragUp && allowDrag()) {
                mScrollFooter.onFooterStateChange(state);
            }
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 跟踪滑动事件
     *
     * @param offsetY 滑动的移动距离
     * @param cheat   fling导致
     * @return 是否已超出最大拖动距离
     */
    private boolean trackMotionScroll(int offsetY, boolean cheat) {
        // Movement is refused (returns true) once the current displacement already exceeds the
        // header's max pull or the footer's max drag height; the check uses the offset before this
        // step, so the last accepted step can carry past the limit by one offset.
        boolean reachedTop = mScrollView != null && mScrollView.canScrollVertically(-1);
        boolean reachedBottom = mScrollView != null && mScrollView.canScrollVertically(1);
        int headerOffset = mHeaderLayout.getScrollY();
        int footOffset = mFooterLayout.getScrollY();
        boolean allowedMoveHeader = allowRefresh() && ((headerOffset <= 0 && !reachedTop) || (headerOffset < 0 && cheat));
        boolean allowedMoveFooter = allowDrag() && ((footOffset >= 0 && !reachedBottom) || (footOffset > 0 && cheat));
        allowedMoveFooter = allowedMoveFooter && (reachedTop || reachedBottom);

        // Neither side may move, so an unfinished pull drops back to rest.
        if (!allowedMoveHeader && !allowedMoveFooter) {
            if (mScrollState == SCROLL_STATE_PULL) {
                onStateChanged(SCROLL_STATE_REST);
            }
        } else {
            if (mTouchMode == TOUCH_MODE_SCROLL) {
                // Finger moves are damped: a 17 px move shifts the layout by 10 px.
                offsetY = (int) (offsetY / 1.7f);
                // Header state is not touched while the footer is loading.
                if (allowedMoveHeader && mScrollState != SCROLL_STATE_LOADING_FOOTER) {
                    // Defaults to three quarters of the header height (120 px gives 90) and is
                    // replaced by the header's own release height when one is attached.
                    int releaseHeight = (int) (mHeaderLayout.getMeasuredHeight() * 0.75);
                    if (mScrollHeader != null) {
                        releaseHeight = mScrollHeader.getReleaseHeight();
                    }
                    // Compares the displacement before this step's move, so the state change lags
                    // the position by one move.
                    if (Math.abs(headerOffset) >= releaseHeight) {
                        if (mScrollState == SCROLL_STATE_PULL || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else {
                        // LOADING_HEADER is left out, so a header that is loading stays loading
                        // while it is dragged.
                        if (mScrollState == SCROLL_STATE_REST ||
                                mScrollState == SCROLL_STATE_PULL ||
                                mScrollState == SCROLL_STATE_RELEASE ||
                                mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_PULL);
                        }
                    }
                }

                if (allowedMoveFooter && mScrollState != SCROLL_STATE_LOADING_HEADER) {
                    // The default here is also taken from the header layout's height; an attached
                    // footer supplies its own value.
                    int releaseHeight = (int) (mHeaderLayout.getMeasuredHeight() * 0.75);
                    if (mScrollFooter != null) {
                        releaseHeight = mScrollFooter.getReleaseHeight();
                    }
                    if (Math.abs(footOffset) >= releaseHeight) {
                        if (mScrollState == SCROLL_STATE_PULL || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else {
                        if (mScrollState == SCROLL_STATE_REST ||
                                mScrollState == SCROLL_STATE_PULL ||
                                mScrollState == SCROLL_STATE_RELEASE || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_PULL);
                        }
                    }
                }
            }

            // During a fling, damping and the height limit apply only while the list is at its top
            // or bottom; the top is checked first.
            if (mTouchMode == TOUCH_MODE_FLING) {
                if (!reachedTop) {
                    offsetY = (int) (offsetY / 1.7f);
                    int measuredHeight = mHeaderLayout.getMeasuredHeight();

                    if (mScrollHeader != null) {
                        measuredHeight = mScrollHeader.getMaxPullHeight();
                    }

                    if (Math.abs(headerOffset) > measuredHeight) {
                        return true;
                    }
                } else if (!reachedBottom && headerOffset >= 0) {
                    offsetY = (int) (offsetY / 1.7f);
                    int measuredHeight = mFooterLayout.getMeasuredHeight();
                    if (mScrollFooter != null) {
                        measuredHeight = mScrollFooter.getMaxDragHeight();
                    }

                    if (Math.abs(footOffset) > measuredHeight) {
                        return true;
                    }
                }
            } else if (offsetY > 0) {
                int measuredHeight = mHeaderLayout.getMeasuredHeight();
                if (mScrollHeader != null) {
                    measuredHeight = mScrollHeader.getMaxPullHeight();
                }

                if (Math.abs(headerOffset) > measuredHeight) {
                    return true;
                }
            } else if (offsetY < 0 && headerOffset >= 0) {
                int measuredHeight = mFooterLayout.getMeasuredHeight();
                if (mScrollFooter != null) {
                    measuredHeight = mScrollFooter.getMaxDragHeight();
                }

                if (Math.abs(footOffset) > measuredHeight) {
                    return true;
                }
            }
        }

        offsetChildrenTopAndBottom(offsetY, cheat);
        // Redraw so the shifted header, footer and content appear in the next frame.
        invalidate();

        return false;
    }

    /**
     * 销毁所有runnable
     */
    public void destory() {
        // Removes every runnable this view may have posted; call it before the view is dropped.
        removeCallbacks(mMeasureRun);
        removeCallbacks(mResetEdgeRun);
        if (mFlingRunnable != null) {
            removeCallbacks(mFlingRunnable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gesture handling runs only with a scroll view set and a header or footer enabled;
        // otherwise events pass straight through.
        if (mScrollView != null && (allowRefresh() || allowDrag())) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastEvX = x;
                    mLastEvY = y;
                    mDownEvX = x;
                    mDownEvY = y;
                    mActivePointerId = event.getPointerId(0);
                    initOrResetVelocityTracker();
                    mVelocityTracker.addMovement(event);
                    // Touching during a fling or rescroll goes straight to SCROLL, so the finger
                    // takes over the displaced header or footer at once.
                    if (mTouchMode == TOUCH_MODE_FLING || mTouchMode == TOUCH_MODE_RESCROLL) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                    } else {
                        mTouchMode = TOUCH_MODE_DOWN;
                    }
                    // Returns true whatever the children do, so this view keeps receiving the rest
                    // of the gesture.
                    super.dispatchTouchEvent(event);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (mTouchMode != TOUCH_MODE_INVALID) {
                        // Offsets are measured from the previous event, not from DOWN, so each
                        // move applies only its own step.
                        int offsetX = x - mLastEvX, offsetY = y - mLastEvY;
                        int absOx = Math.abs(offsetX), absOy = Math.abs(offsetY);

                        mLastEvX = x;
                        mLastEvY = y;
                        initVelocityTrackerIfNotExists();
                        mVelocityTracker.addMovement(event);

                        boolean hasScroll = hasPullScrollDown() || hasDragScrollUp();
                        // A move counts as vertical when it passes the touch slop and is more than
                        // twice the horizontal step: with slop 16, dy 20 and dx 9 pass (20 > 18),
                        // while dx 11 fails. An existing displacement skips this test.
                        if (hasScroll || (absOy > mTouchSlop && absOy > (absOx << 1))) {
                            boolean reachedTop = mScrollView != null && mScrollView.canScrollVertically(-1);
                            boolean reachedBottom = mScrollView != null && mScrollView.canScrollVertically(1);
                            int pullHeight = mHeaderLayout.getScrollY();
                            int dragHeight = mFooterLayout.getScrollY();
                            // DOWN becomes SCROLL only when the ScrollView sits at its top or
                            // bottom, or cannot scroll at all; in the middle of the list the mode
                            // stays DOWN and the list scrolls on its own.
                            if (mTouchMode == TOUCH_MODE_DOWN) {
                                if (!reachedTop && !reachedBottom) {
                                    mTouchMode = TOUCH_MODE_SCROLL;
                                }
                                if (pullHeight > 0 || reachedTop) {
                                } else {
                                    mTouchMode = TOUCH_MODE_SCROLL;
                                }
                                if (dragHeight < 0 || reachedBottom) {
                                } else {
                                    mTouchMode = TOUCH_MODE_SCROLL;
                                }
                            }

                            if (mTouchMode == TOUCH_MODE_SCROLL) {
                                // If the tracked pointer is no longer in this event, the first
                                // pointer takes its place, so the velocity read on UP uses a
                                // pointer that exists.
                                int pointerIndex = event.findPointerIndex(mActivePointerId);
                                if (pointerIndex == -1) {
                                    pointerIndex = 0;
                                    mActivePointerId = event.getPointerId(pointerIndex);
                                }
                                trackMotionScroll(offsetY, false);
                            }

                            // When the header or footer was already showing before this move, the
                            // event is consumed so the list does not scroll at the same time.
                            if (hasScroll) {
                                return true;
                            }
                        }
                    }

                    return super.dispatchTouchEvent(event);

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mFlingRunnable == null) {
                        mFlingRunnable = new FlingRunnable();
                    }
                    // A displaced header or footer is settled first; a fling is considered only
                    // when nothing was displaced.
                    if (!mFlingRunnable.scrollToAdjustViewsUpOrDown()) {
                        int offsetX = x - mDownEvX;
                        int offsetY = y - mDownEvY;
                        // Flings only when the whole gesture moved at least as much vertically as
                        // horizontally.
                        if (Math.abs(offsetX) <= Math.abs(offsetY)) {
                            VelocityTracker velocityTracker = mVelocityTracker;
                            int initialVelocity = 0;
                            if (velocityTracker != null) {
                                // Units of 1000 give pixels per second, capped at the platform
                                // maximum.
                                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                                initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
                            }

                            if (Math.abs(initialVelocity) > mMinimumVelocity) {
                                if (mFlingRunnable == null) {
                                    mFlingRunnable = new FlingRunnable();
                                }
                                // A downward finger gives positive velocity, so the negated value
                                // makes the fling produce positive, downward offsets.
                                mFlingRunnable.startScroll(-initialVelocity);
                            } else {
                                // Release below the minimum fling speed: the gesture ends at rest.
                                mTouchMode = TOUCH_MODE_REST;
                                if (mFlingRunnable != null) {
                                    mFlingRunnable.endFling();
                                }
                            }
                        }
                    }

                    // The tracker is recycled on every UP or CANCEL, and the event still reaches
                    // the children below.
                    recycleVelocityTracker();
                    mActivePointerId = -1;
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * @param index 子view的索引
     */
    public View getChildViewAt(int index) {
        // Index matched against the header and scroll indexes; any other index, including one
        // never set, yields the footer, which may be null.
        View view;
        if (mHeaderIndex == index) {
            view = mScrollHeader;
        } else if (mScrollIndex == index) {
            view = mScrollView;
        } else {
            view = mScrollFooter;
        }
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Kept so a single fling frame can move at most one pixel less than this height.
        mScrollHeight = height;

        // The content layout always fills the whole view.
        mContentLayout.layout(0, 0, width, height);

        int measuredHeight = mHeaderLayout.getMeasuredHeight();
        // The header layout starts its measured height above the top, so the top-aligned header
        // stays out of sight until its scrollY turns negative.
        mHeaderLayout.layout(0, 0 - measuredHeight, width, height);

        measuredHeight = mFooterLayout.getMeasuredHeight();
        // The footer layout reaches its measured height below the bottom, so the bottom-aligned
        // footer is hidden until its scrollY turns positive.
        mFooterLayout.layout(0, 0, width, height + measuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (mContentLayout != null) {
            mContentLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        // Uses the header view's height from the previous measure; while that is 0 the layout is
        // measured UNSPECIFIED so the header can report its natural height.
        int headerHeight = 0;
        if (mHeaderLayout != null) {
            if (mScrollHeader != null) {
                headerHeight = mScrollHeader.getMeasuredHeight();
            }
            mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, headerHeight > 0 ? MeasureSpec.EXACTLY :
                            MeasureSpec.UNSPECIFIED));
        }

        int footHeight = 0;
        if (mFooterLayout != null) {
            if (mScrollFooter != null) {
                footHeight = mScrollFooter.getMeasuredHeight();
            }
            mFooterLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(footHeight, footHeight <= 0 ? MeasureSpec.UNSPECIFIED :
                            MeasureSpec.EXACTLY));
        }
    }

    /**
     * Empties whichever wrapper the index matches and clears its reference; any index that is
     * neither the header's nor the scroll view's clears the footer.
     */
    public void removeChildView(int index) {
        if (this.mHeaderIndex == index) {
            if (this.mHeaderLayout != null) {
                this.mHeaderLayout.removeAllViews();
            }
            this.mScrollHeader = null;
        } else if (this.mScrollIndex == index) {
            if (this.mContentLayout != null) {
                this.mContentLayout.removeAllViews();
            }
            this.mScrollView = null;
        } else {
            if (this.mFooterLayout != null) {
                this.mFooterLayout.removeAllViews();
            }
            this.mScrollFooter = null;
        }
    }

    /**
     * Stores the footer and its index; with a non-null footer, the footer layout's old contents
     * are replaced and a relayout is requested.
     */
    public void setFooter(ScrollFooter scrollFooter, int index) {
        this.mScrollFooter = scrollFooter;
        this.mFooterIndex = index;
        if (scrollFooter != null) {
            if (this.mFooterLayout != null) {
                this.mFooterLayout.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Bottom gravity puts the footer at the part of the footer layout that lies below
                // the visible area.
                params.gravity = Gravity.BOTTOM;
                this.mFooterLayout.addView(this.mScrollFooter, params);
                requestLayout();
            }
        }
    }

    public void setHeader(ScrollHeader scrollHeader, int index) {
        this.mScrollHeader = scrollHeader;
        this.mHeaderIndex = index;
        if (scrollHeader != null) {
            if (this.mHeaderLayout != null) {
                this.mHeaderLayout.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Top gravity puts the header at the part of the header layout that lies above the
                // visible area.
                params.gravity = Gravity.TOP;
                this.mHeaderLayout.addView(this.mScrollHeader, params);
                requestLayout();
            }
        }
    }

    public void setScrollContent(ScrollView scrollView, int index) {
        this.mScrollView = scrollView;
        this.mScrollIndex = index;
        if (scrollView != null) {
            if (this.mContentLayout != null) {
                this.mContentLayout.removeAllViews();
                // The ScrollView fills the content layout; its canScrollVertically answers drive
                // every edge test in this class.
                this.mContentLayout.addView(this.mScrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                requestLayout();
            }
        }
    }

    /**
     * Ends a load: only from a loading state, moves to FINISH and later runs the edge reset.
     */
    public void settleScrollDone() {
        if (this.mScrollState == SCROLL_STATE_LOADING_FOOTER || this.mScrollState == SCROLL_STATE_LOADING_HEADER) {
            onStateChanged(SCROLL_STATE_FINISH);
            removeCallbacks(this.mResetEdgeRun);
            // Removing before posting restarts the 360 ms delay on repeated calls instead of
            // queueing a second reset.
            postDelayed(this.mResetEdgeRun, 360L);
        }
    }

    /**
     * Width and height are ignored; this only asks for a new layout pass.
     */
    public void update(int width, int height) {
        requestLayout();
    }

    /**
     * Drives every animated move: flings after a release and rescrolls that settle the header or
     * footer, stepping once per animation frame through trackMotionScroll with cheat set.
     */
    private class FlingRunnable implements Runnable {
        private int mLastFlingY;
        private Scroller mScroller = new Scroller(getContext(), new Interpolator() {
            // easeOutQuint
            @Override
            public float getInterpolation(float input) {
                // easeOutQuint, f(t) = (t - 1)^5 + 1: at t = 0.5 it already gives 0.96875, so
                // rescrolls move fast and ease into the end. It shapes startScroll animations;
                // fling uses the Scroller's own deceleration.
                input -= 1.0f;
                return input * input * input * input * input + 1.0f;
            }
        });

        void endFling() {
            int touchMode = mTouchMode;
            // In a loading state the mode becomes RESCROLL, so the next DOWN goes straight to
            // SCROLL.
            if (mScrollState == SCROLL_STATE_LOADING_HEADER
                    || mScrollState == SCROLL_STATE_LOADING_FOOTER) {
                mTouchMode = TOUCH_MODE_RESCROLL;
            } else {
                mTouchMode = TOUCH_MODE_REST;
            }
            // Drops any queued frame so no step runs after the stop.
            removeCallbacks(this);
            mScroller.abortAnimation();

            // 当前状态处于滚动状态
            if (touchMode == TOUCH_MODE_FLING) {
                // 针对列表滑动事件，停止后需要判断是否处于底部
                // 根据移动前的位置，向下滚动正好到底部的话，由于只会滚动一次位置，并没有停留到底部
                // 需要再次调用adjust方法调整相对位置
                scrollToAdjustViewsUpOrDown();
            } else if (touchMode == TOUCH_MODE_SCROLL
                    && mScrollState == SCROLL_STATE_RELEASE) {
                // 拖动释放状态的滚动停止后，也允许再次微调位置
                // 调整的内容填充header或者footer
                scrollToAdjustViewsUpOrDown();
            }
        }

        @Override
        public void run() {
            // FLING and RESCROLL step on; SCROLL steps only while the Scroller is still running;
            // any other mode stops the animation.
            int mode = mTouchMode;
            switch (mode) {
                case TOUCH_MODE_FLING:
                case TOUCH_MODE_RESCROLL: {
                    break;
                }
                case TOUCH_MODE_SCROLL: {
                    if (mScroller.isFinished()) {
                        return;
                    }
                    break;
                }
                default: {
                    endFling();
                    return;
                }
            }
            Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Offset is previous Y minus current Y, so a falling Y gives positive, downward-style
            // offsets.
            int delta = mLastFlingY - y;

            // Caps each step below the view height: with a height of 800, a frame moves at most
            // 799 px either way.
            if (delta > 0) {
                delta = Math.min(mScrollHeight - 1, delta);
            } else {
                delta = Math.max(-(mScrollHeight - 1), delta);
            }

            // A step of 0 never counts as hitting the limit, so an idle frame does not end the
            // animation.
            boolean atEnd = trackMotionScroll(delta, true)
                    && delta != 0;
            int preTouchMode = mTouchMode;
            if (!atEnd) {
                // Still running and within limits: remember this Y and run again on the next
                // frame.
                if (more) {
                    mLastFlingY = y;
                    ViewCompat.postOnAnimation(CustomScrollView.this, this);
                } else {
                    endFling();
                    if (preTouchMode == TOUCH_MODE_FLING) {
                        scrollToAdjustViewsUpOrDown();
                    }
                }
            } else {
                endFling();
                // 针对列表滑动事件，停止后需要判断是否处于底部
                // 根据移动前的位置，向下滚动正好到底部的话，由于只会滚动一次位置，并没有停留到底部
                // 需要再次调用adjust方法调整相对位置
                if (preTouchMode == TOUCH_MODE_FLING) {
                    scrollToAdjustViewsUpOrDown();
                }
            }
        }

        // 移动到临界值
        boolean scrollToAdjustViewsUpOrDown() {
            // With no scroll view, reports true so the UP handler does not start a fling.
            if (mScrollView == null) return true;

            int scrollY = 0;
            int measuredHeight = 0;
            int headerScrollY = mHeaderLayout.getScrollY();
            int footerScrollY = mFooterLayout.getScrollY();
            // Header pulled: target is 0, or the release height when loading. Example: scrollY
            // -300, release height 200, state RELEASE moves to LOADING_HEADER and scrollY becomes
            // -100, so the animation covers 100 px and stops with the header at -200.
            if (headerScrollY < 0) {
                measuredHeight = mHeaderLayout.getMeasuredHeight();
                scrollY = headerScrollY;
                if (mScrollHeader != null) {
                    measuredHeight = mScrollHeader.getReleaseHeight();
                }

                if (mScrollState == SCROLL_STATE_RELEASE) {
                    onStateChanged(SCROLL_STATE_LOADING_HEADER);
                    scrollY += measuredHeight;
                } else if (mScrollState == SCROLL_STATE_LOADING_HEADER && Math.abs(headerScrollY) > measuredHeight) {
                    scrollY += measuredHeight;
                }
                // Duration is 200 ms plus the distance in dp: 100 px at density 2 gives 250 ms.
                startScroll(-scrollY, 200 + (int) Math.abs(scrollY / mDensity));
                // Overrides the FLING mode set by startScroll, so a DOWN during the settle enters
                // SCROLL and endFling treats it as a rescroll.
                mTouchMode = TOUCH_MODE_RESCROLL;
            } else if (footerScrollY > 0) {
                scrollY = -footerScrollY;
                measuredHeight = mFooterLayout.getMeasuredHeight();
                if (mScrollFooter != null) {
                    measuredHeight = mScrollFooter.getReleaseHeight();
                }

                if (mScrollState == SCROLL_STATE_RELEASE) {
                    onStateChanged(SCROLL_STATE_LOADING_FOOTER);
                    scrollY += measuredHeight;
                } else if (mScrollState == SCROLL_STATE_LOADING_FOOTER && Math.abs(scrollY) > measuredHeight) {
                    scrollY += measuredHeight;
                }
                startScroll(scrollY, 200 + (int) Math.abs(scrollY / mDensity));
                mTouchMode = TOUCH_MODE_RESCROLL;
            } else {
                // Nothing displaced, so no animation was started.
                return false;
            }
            return true;
        }

        /**
         * The first argument is used as a distance in pixels, not a velocity. A negative distance
         * starts at Integer.MAX_VALUE so Y falls without overflow and yields positive offsets; a
         * positive one starts at 0 and yields negative offsets.
         */
        void startScroll(int initialVelocity, int duration) {
            if (!mScroller.isFinished()) {         // Interrupted
                mScroller.abortAnimation();
            }
            mLastFlingY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mScroller.startScroll(0, mLastFlingY,
                    0, initialVelocity, duration);
            mTouchMode = TOUCH_MODE_FLING;
            // 动画刷新
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }

        void startScroll(int initialVelocity) {
            if (!mScroller.isFinished()) {         // Interrupted
                mScroller.abortAnimation();
            }
            // Starting point for downward flings, 250 dp, read from the FoundationContextHolder
            // context.
            int threshold = (int) (250 * FoundationContextHolder.context.getResources().getDisplayMetrics().density);
            mLastFlingY = initialVelocity < 0 ? threshold : 0;
            // A downward fling starts at 250 dp and falls toward 0, and an upward one starts at 0
            // and rises; the bounds keep the final Y between 0 and 200 dp.
            mScroller.fling(0, mLastFlingY, 0, initialVelocity, 0,
                    Integer.MAX_VALUE, 0, (int) (200 * FoundationContextHolder.context.getResources().getDisplayMetrics().density));
            mTouchMode = TOUCH_MODE_FLING;
            // 动画刷新
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }
    }

    /**
     * Scroll states in cycle order: rest, pull, release past the threshold, header loading,
     * finish, footer loading.
     */
    public static final int SCROLL_STATE_REST = 1;                // 静止状态
    public static final int SCROLL_STATE_PULL = SCROLL_STATE_REST + 1; // 拖动滚动
    public static final int SCROLL_STATE_RELEASE = SCROLL_STATE_PULL + 1;  // 拖动释放状态
    public static final int SCROLL_STATE_LOADING_HEADER = SCROLL_STATE_RELEASE + 1;  // 头部加载状态
    public static final int SCROLL_STATE_FINISH = SCROLL_STATE_LOADING_HEADER + 1;  // 刷新完成状态
    public static final int SCROLL_STATE_LOADING_FOOTER = SCROLL_STATE_FINISH + 1;  // 底部加载状态
    /* 当前事件处理状态 */
    public static final int TOUCH_MODE_INVALID = SCROLL_STATE_REST;
    /**
     * Touch modes reuse the scroll-state values 1 to 6, so mTouchMode must only be compared with
     * TOUCH_MODE constants and mScrollState only with SCROLL_STATE constants.
     */
    public static final int TOUCH_MODE_REST = SCROLL_STATE_PULL;
    public static final int TOUCH_MODE_DOWN = SCROLL_STATE_RELEASE;
    public static final int TOUCH_MODE_SCROLL = SCROLL_STATE_LOADING_HEADER;
    public static final int TOUCH_MODE_FLING = SCROLL_STATE_FINISH;
    public static final int TOUCH_MODE_RESCROLL = SCROLL_STATE_LOADING_FOOTER;
    /**
     * -1 means no pointer is being tracked, outside a gesture.
     */
    private int mActivePointerId = -1;
    private FrameLayout mContentLayout; // 列表容器布局
    private float mDensity;
    private int mDownEvX;
    private int mDownEvY;

    private FlingRunnable mFlingRunnable; // 列表滑动、下拉刷新列表复位滑动任务
    private FrameLayout mFooterLayout; // 底部加载更多布局
    private FrameLayout mHeaderLayout; // 下拉刷新布局
    private int mLastEvX;   // 处理滑动事件的x轴位置
    private int mLastEvY;   // 处理滑动事件的y轴位置
    /**
     * Last footer and header offsets sent to listeners, kept so unchanged positions are not
     * reported again.
     */
    private int mLastFooterOffset;
    private int mLastHeaderOffset;
    private int mMaximumVelocity;
    private int mMinimumVelocity;

    /**
     * Forces a measure and layout at the current size and position; destory removes it if posted.
     */
    private final Runnable mMeasureRun = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(),
                    MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Runs after settleScrollDone: the settle animation starts first, so the header or footer is
     * still displaced when REST is set and the listener hears about it.
     */
    private Runnable mResetEdgeRun = new Runnable() {
        @Override
        public void run() {
            if (hasPullScrollDown() || hasDragScrollUp()) {
                if (mFlingRunnable != null) {
                    mFlingRunnable.scrollToAdjustViewsUpOrDown();
                }
            }
            onStateChanged(SCROLL_STATE_REST);
        }
    };
    private ScrollFooter mScrollFooter;
    /**
     * Indexes given with each child; getChildViewAt and removeChildView compare against the header
     * and scroll indexes.
     */
    private int mFooterIndex;

    private ScrollHeader mScrollHeader;
    private int mHeaderIndex;

    /**
     * Height from the last layout, used to cap fling steps.
     */
    private int mScrollHeight;
    private int mScrollIndex;
    private ScrollView mScrollView;    // 列表子布局
    private int mScrollState = SCROLL_STATE_REST;  // 当前滚动状态
    /**
     * Touch mode (a TOUCH_MODE value), separate from mScrollState.
     */
    private int mTouchMode;           // 当前事件处理状态
    private int mTouchSlop;          // 最小滑动距离
    private VelocityTracker mVelocityTracker;    // 拖动过程中速度追踪器

    /**
     * Builds the three wrapper layouts; the header, footer and scroll view are attached later
     * through setHeader, setFooter and setScrollContent.
     */
    public CustomScrollView(@NonNull Context context) {
        super(context);
        initViews(context);
    }
}
