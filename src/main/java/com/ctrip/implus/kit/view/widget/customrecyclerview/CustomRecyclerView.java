/*
 * A vertical RecyclerView that adds pull-to-refresh through a header view found at position 0, and
 * load-more through whatever view is last visible when scrolling stops at the end. During a drag,
 * moves shift the header's top margin with damping. On release, a positive margin starts a refresh
 * and notifies the listener; otherwise the header animates back out of sight. Callers end each
 * cycle with stopRefresh, loadMoreComplete or setHasMoreData. The enable setters keep a
 * CustomRecyclerViewAdapter's own flags in step with this view.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.animation.ValueAnimator;
import android.common.lib.logcat.L;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.utils.DensityUtils;

public class CustomRecyclerView extends RecyclerView {
    private boolean isEnablePullRefresh;
    private boolean isEnableLoadingMore;
    private boolean isRefreshData;
    private boolean isLoadingData;
    /**
     * -1 means no reference point yet; it is reset on release so the first event of the next
     * gesture supplies the starting Y.
     */
    private float lastY = -1f;
    /**
     * Pixel value of 150dp; it only sets the damping thresholds in updateHeaderHeight and does not
     * cap the pull.
     */
    private int maxPullHeight;
    private LinearLayoutManager mLayoutManager;
    private RecyclerViewHeader mHeaderView;
    /**
     * Holds the view that was last visible when load-more fired, which need not be a
     * RecyclerViewFooter.
     */
    private View mFooterView;
    private OnRecyclerViewRefreshListener onRecyclerViewRefreshListener;
    private boolean hasMoreData;
    /**
     * Set while dragging whenever the header margin is positive, and consumed on release to decide
     * whether to refresh.
     */
    private boolean isNeedRefresh;
    private int maxHeight;

    public CustomRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A positive maxHeight replaces the parent's height spec with AT_MOST, so the list wraps
        // its content but never grows past maxHeight; zero or less leaves measuring unchanged.
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Hides the header by setting its top margin to minus its real height; it looks the header up
     * lazily when none is cached yet.
     */
    private void resetHeaderHeightIfNeed() {
        if (mHeaderView == null) {
            View view = mLayoutManager.findViewByPosition(0);

            if (view != null && view instanceof RecyclerViewHeader) {
                mHeaderView = (RecyclerViewHeader) view;
            } else {
                return;
            }
        }

        // Already hidden: for example, with real height 60 and margin -60 the sum is 0, so nothing
        // is done.
        if (mHeaderView.getTopMargin() + mHeaderView.getRealHeight() <= 0) return;
        // If the header is off screen, it jumps straight to hidden; if visible, it animates over
        // 200 ms, e.g. from margin 30 to -60.
        if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
            mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(mHeaderView.getTopMargin(), -mHeaderView.getRealHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topValue = (int) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(topValue);
                }
            });
            animator.setDuration(200);
            animator.start();
        }
    }

    private void setHeaderViewToRealHeight() {
        // Only a positive margin (header pulled past full height) is animated back to 0, leaving
        // the header fully shown while refreshing.
        if (mHeaderView.getTopMargin() > 0) {
            ValueAnimator animator = ValueAnimator.ofInt(mHeaderView.getTopMargin(), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topValue = (int) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(topValue);
                }
            });
            animator.setDuration(200);
            animator.start();
        }
    }

    private void startRefresh() {
        L.d("enter startRefresh method");
        isRefreshData = true;
        // Clearing isNeedRefresh keeps a later release from starting a second refresh; mHeaderView
        // is set because isNeedRefresh is only raised after updateHeaderHeight assigns it.
        isNeedRefresh = false;
        mHeaderView.setState(2);

        if (onRecyclerViewRefreshListener != null) {
            onRecyclerViewRefreshListener.onPullRefresh();
        }
    }

    public void initView(Context context) {
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int offsetY = wm.getDefaultDisplay().getHeight() * 2;
        mLayoutManager.offsetChildrenVertical(offsetY);
        setLayoutManager(mLayoutManager);
        // 150dp converted to pixels for this display.
        maxPullHeight = DensityUtils.dp2px(context, 150);
    }

    public boolean isLoadMoreing() {
        return isLoadingData;
    }

    public boolean isPullRefreshing() {
        return isRefreshData;
    }

    public void loadMoreComplete() {
        // Clears only the loading flag; hasMoreData is left as it was.
        isLoadingData = false;
        if (mFooterView != null) {
            if (mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(0);
            } else {
                mFooterView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Load-more needs a listener, no load in progress, load-more enabled and more data
            // reported.
            if (onRecyclerViewRefreshListener != null && !isLoadingData && isEnableLoadingMore && hasMoreData) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Fires only when the last item is visible and the list holds more items than
                // children on screen, so a short list that fits never triggers it; e.g. 20 items,
                // 8 children, last visible 19 triggers.
                if (layoutManager.getChildCount() > 0 && lastVisiblePosition >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() > layoutManager.getChildCount() && !isRefreshData) {
                    mFooterView = mLayoutManager.findViewByPosition(mLayoutManager.findLastVisibleItemPosition());
                    isLoadingData = true;
                    if (mFooterView != null) {
                        if (mFooterView instanceof RecyclerViewFooter) {
                            ((RecyclerViewFooter) mFooterView).setState(2);
                        } else {
                            mFooterView.setVisibility(VISIBLE);
                        }
                    }

                    onRecyclerViewRefreshListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        L.d("enter onTouchEvent method; event = " + ev.getAction());
        // Taking the current Y here makes the first move after a reset produce a zero delta
        // instead of a jump.
        if (lastY == -1) {
            lastY = ev.getY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                // Pull handling needs refresh enabled and the header itself laid out at position
                // 0; otherwise a stray margin is cleared unless a refresh is running.
                if (!isEnablePullRefresh || !(mLayoutManager.findViewByPosition(0) instanceof RecyclerViewHeader)) {
                    // 如果没有开启下拉刷新功能，但是有刷新头，隐藏刷新头
                    if (mHeaderView != null && !isRefreshData) {
                        mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
                    }
                } else {
                    updateHeaderHeight(deltaY);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                L.d("onTouchEvent; ACTION_UP OR ACTION_CANCEL");
                lastY = -1; //MotionEvent.ACTION_DOWN时候取值
                // On release: while refreshing, snap to full height; if pulled past 0, start the
                // refresh and settle; otherwise hide the header.
                if (isRefreshData) {
                    setHeaderViewToRealHeight();
                } else {
                    if (isNeedRefresh) {
                        startRefresh();
                        setHeaderViewToRealHeight();
                    } else {
                        resetHeaderHeightIfNeed();
                    }
                }
                break;
        }
        // Events always reach the base class, so normal scrolling and flinging still happen
        // alongside the header handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the header margin by the finger delta. Downward pulls are damped: by 0.5 above a third
     * of maxPullHeight, 0.55 above a sixth, 0.6 for any other nonzero margin, and not at all at
     * exactly 0.
     */
    private void updateHeaderHeight(float rawDelta) {

        L.d("enter updateHeaderHeight method; delta = " + rawDelta);
        // The cast relies on the caller having checked that position 0 is a RecyclerViewHeader.
        mHeaderView = (RecyclerViewHeader) mLayoutManager.findViewByPosition(0);

        float delta = rawDelta;
        if (rawDelta > 0) {
            int topMargin = mHeaderView.getTopMargin();
            if (topMargin > maxPullHeight * 0.33333f) {
                delta *= 0.5f;
            } else if (topMargin > maxPullHeight * 0.16667f) {
                delta *= 0.55f;
            } else if (topMargin > 0 || topMargin < 0) {
                delta *= 0.6f;
            }

            // The int cast truncates, so with maxPullHeight 450 and margin 200 a delta of 20
            // becomes 10, while 1.5 halved to 0.75 adds nothing.
            int newTopMargin = mHeaderView.getTopMargin() + (int) delta;
            mHeaderView.setTopMargin(newTopMargin);
        } else {
            // when refreshing, list being slide up.
            if (!isRefreshData || mHeaderView.getTopMargin() > 0) {
                scrollBy(0, (int) delta);
                mHeaderView.setTopMargin(mHeaderView.getTopMargin() + (int) delta);
            }

        }

        // Recomputed after every move: a positive margin gives state 1 and arms a refresh,
        // anything else gives state 0; both are skipped while refreshing.
        if (mHeaderView.getTopMargin() > 0 && !isRefreshData) {
            isNeedRefresh = true;
            mHeaderView.setState(1);
        } else if (!isRefreshData) {
            isNeedRefresh = false;
            mHeaderView.setState(0);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        // Also ends any load in progress; the footer goes to state 0 when more data exists, or 4
        // when none.
        isLoadingData = false;
        this.hasMoreData = hasMoreData;

        if (mFooterView != null) {
            if (mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(hasMoreData ? 0 : 4);
            } else {
                mFooterView.setVisibility(GONE);
            }
        }

        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter instanceof CustomRecyclerViewAdapter) {
                CustomRecyclerViewAdapter loadingAdapter = (CustomRecyclerViewAdapter) adapter;
                // The adapter is updated only when its flag differs from the new value.
                if (loadingAdapter.getPullLoadMoreEnable() != hasMoreData) {
                    loadingAdapter.setPullLoadMoreEnable(hasMoreData);
                }
            }
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        isEnableLoadingMore = enabled;
        // Disabling resets a RecyclerViewFooter to state 0; a null or plain footer view is left as
        // is.
        if (!enabled) {
            if (mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(0);
            }
        }

        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter instanceof CustomRecyclerViewAdapter) {
                CustomRecyclerViewAdapter loadingAdapter = (CustomRecyclerViewAdapter) adapter;
                if (loadingAdapter.getPullLoadMoreEnable() != isEnableLoadingMore) {
                    loadingAdapter.setPullLoadMoreEnable(isEnableLoadingMore);
                }
            }
        }
    }

    public void setOnRecyclerViewRefreshListener(OnRecyclerViewRefreshListener onRecyclerViewRefreshListener) {
        this.onRecyclerViewRefreshListener = onRecyclerViewRefreshListener;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise it clears both flags and hides the
        // header through resetHeaderHeightIfNeed.
        if (isRefreshData) {
            isRefreshData = false;
            isNeedRefresh = false;
            if (mHeaderView == null) {
                return;
            }
            mHeaderView.setState(0);
            resetHeaderHeightIfNeed();
        }
    }

    public void setPullRefreshEnable(boolean enabled) {
        // Clears the refreshing flag without moving the header; enabling resets a cached header to
        // state 0 and makes it visible.
        isRefreshData = false;
        isEnablePullRefresh = enabled;

        if (mHeaderView != null) {
            if (!isEnablePullRefresh) {
                mHeaderView.setOnClickListener(null);
            } else {
                mHeaderView.setState(0);
                mHeaderView.setVisibility(VISIBLE);
            }
        }

        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter instanceof CustomRecyclerViewAdapter) {
                CustomRecyclerViewAdapter loadingAdapter = (CustomRecyclerViewAdapter) adapter;
                // The adapter's refresh flag is written only when it differs from the new setting.
                if (loadingAdapter.isPullRefreshEnable() != isEnablePullRefresh) {
                    loadingAdapter.setPullRefreshEnable(isEnablePullRefresh);
                }
            }
        }
    }


}
