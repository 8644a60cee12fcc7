/*
 * Extends RecyclerView with a pull-down header and a load-more footer, both driven from touch and
 * scroll events. onTouchEvent tracks the finger's vertical delta. While the item at adapter
 * position 0 is a HeaderLayout, updateHeaderHeight moves that header's top margin and sets two
 * freeze flags. On release those flags choose one of three paths: start a refresh and animate the
 * margin back to 0, settle at the star-bar position with 45dp of the header showing, or collapse
 * the header fully. onScrollStateChanged starts a load-more when scrolling stops at the last item,
 * and the caller ends it with loadMoreComplete or setHasMoreData.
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

public class RecyclerViewEn extends RecyclerView {
    /**
     * Receives onPullRefresh and onLoadMore; while it is null, no load-more is started.
     */
    private OnRecyclerViewRefreshListener onRecyclerViewRefreshListener;
    /**
     * True from the moment onScrollStateChanged starts a load until loadMoreComplete or
     * setHasMoreData clears it, which blocks a second concurrent load.
     */
    private boolean isLoadingData;
    /**
     * Set by startRefresh and cleared only by stopRefresh. While it is true, upward drags move the
     * header only while its margin is positive, the freeze flags are not recomputed, and
     * resetHeaderHeightIfNeed leaves the header alone.
     */
    private boolean isRefreshData;
    /**
     * Defaults to false, so load-more never fires until setLoadingMoreEnabled(true) is called.
     */
    private boolean isEnableLoadingMore;
    /**
     * Null until the first load-more, then set to whatever view is last visible at that moment.
     */
    private RecyclerViewFooter mFooterView;
    /**
     * Re-read from position 0 on every downward drag, so it may still be null before the first
     * drag.
     */
    private HeaderLayout mHeaderView;
    private LinearLayoutManager mLayoutManager;
    /**
     * -1 means no gesture is being tracked, and the next event seeds it.
     */
    private float lastY = -1;
    /**
     * 150dp in pixels, used only as the scale for the drag damping thresholds in
     * updateHeaderHeight.
     */
    private int maxPullHeight;
    /**
     * Set during a drag when the header is pulled below its natural top (margin > 0). On release
     * it means "refresh".
     */
    private boolean isNeedFreezeHead;
    /**
     * True after the star button is tapped, false after search or show-all. While it is true, a
     * release past the top settles the header without starting a refresh.
     */
    private boolean isStarSelected;
    /**
     * Set during a drag when more than 45dp of the header is showing, or when isNeedFreezeHead is
     * set. On release it means "settle rather than collapse".
     */
    private boolean isNeedFreezeSetStarHead;
    /**
     * Defaults to false, so load-more also waits for setHasMoreData(true).
     */
    private boolean hasMoreData;

    public RecyclerViewEn(Context context) {
        super(context);
        initView(context);
    }

    public RecyclerViewEn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewEn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    //将不需要被刷新出去的空间（setView）移到屏幕可视范围内，到达原高度。
    private void fixSetStarViewToRealHeight() {
        if (mHeaderView == null) {
            return;
        }
        // Margin magnitude that leaves exactly the bottom 45dp of the header showing. Example at
        // density 3: realHeight 300 minus 135 gives 165, so the target margin is -165.
        int targetTopMargin = mHeaderView.getRealHeight() - DensityUtils.dp2px(getContext(), 45);
        // Positive only when more than 45dp is showing. With margin -100 it is 165 - 100 = 65, so
        // the header animates from -100 to -165. With margin -200 it is -35, and nothing happens.
        int scollHeight = targetTopMargin - Math.abs(mHeaderView.getTopMargin());
        //setView需要滑动的距离
        if (scollHeight > 0) {
            ValueAnimator headerReset = ValueAnimator.ofInt(mHeaderView.getTopMargin(), -targetTopMargin);
            headerReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentHeight = (Integer) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(currentHeight);
                }
            });
            headerReset.setDuration(200);
            headerReset.start();
            // Re-wires the header buttons each time the header settles where they can be tapped.
            processHeaderViewClick();
        }

    }

    /**
     * Outer listener that receives the header button clicks forwarded by the wrapper built in
     * processHeaderViewClick. It may be null.
     */
    private HeaderLayout.ExtendButtonClickListener listener;

    /**
     * 给header的所有button加上点击事件
     */
    private void processHeaderViewClick() {
        if (mHeaderView == null) {
            return;
        }
        // Called after every settle animation, so the wrapper is cleared and set again each time.
        mHeaderView.clearExtendClickListener();
        mHeaderView.setExtendClickListener(new HeaderLayout.ExtendButtonClickListener() {
            @Override
            public void onClickSearch() {
                // Leaving star mode lets the next pull past the top start a refresh again.
                isStarSelected = false;
                if (listener != null) {
                    listener.onClickSearch();
                }
            }

            @Override
            public void onClickShowAll(View view) {
                isStarSelected = false;
                if (listener != null) {
                    listener.onClickShowAll(view);
                }
            }

            @Override
            public void onClickShowStar() {
                isStarSelected = true;
                if (listener != null) {
                    listener.onClickShowStar();
                }
                // After switching to the star list, the header is collapsed out of view.
                resetHeaderHeightIfNeed();
            }
        });
    }

    /**
     * Hides the header completely (margin -realHeight). It jumps there when the header row has
     * scrolled off screen and animates over 200ms otherwise.
     */
    private void resetHeaderHeightIfNeed() {
        if (mHeaderView == null) {
            // Falls back to the view at position 0, and gives up if that is not a HeaderLayout.
            View head = mLayoutManager.findViewByPosition(0);
            if (head instanceof HeaderLayout) {
                mHeaderView = (HeaderLayout) head;
            } else {
                return;
            }
        }
        // Already fully hidden. For example, height 204 with margin -204 sums to 0.
        if (mHeaderView.getTopMargin() + mHeaderView.getRealHeight() <= 0) {
            return;
        }
        // A refresh in progress keeps its header on screen until stopRefresh.
        if (isRefreshData) {
            return;
        }
        // The header row is not visible, so setting the margin directly avoids an animation nobody
        // would see.
        if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
            mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
        } else {
            ValueAnimator headerReset = ValueAnimator.ofInt(mHeaderView.getTopMargin(), -mHeaderView.getRealHeight());
            headerReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentHeight = (Integer) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(currentHeight);
                }
            });
            headerReset.setDuration(200);
            headerReset.start();
        }

    }

    /**
     * Brings a header pulled past its natural top (margin > 0) back to margin 0, fully shown,
     * where it stays while a refresh runs.
     */
    private void setHeaderViewToRealHeight() {
        if (mHeaderView == null) {
            return;
        }
        if (mHeaderView.getTopMargin() > 0) {
            ValueAnimator headerReset = ValueAnimator.ofInt(mHeaderView.getTopMargin(), 0);
            headerReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentHeight = (Integer) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(currentHeight);
                }
            });
            headerReset.setDuration(200);
            headerReset.start();
            processHeaderViewClick();
        }
    }

    //做刷新动作
    private void startRefresh() {
        // Sets the refreshing flag before notifying the listener, and passes 1 to the header's
        // setState (stopRefresh passes 0). It does nothing without a header.
        if (mHeaderView == null) {
            return;
        }
        L.d("enter startRefresh method");
        isRefreshData = true;
        mHeaderView.setState(1);
        if (onRecyclerViewRefreshListener != null) {
            onRecyclerViewRefreshListener.onPullRefresh();
        }
    }

    //下拉更新Header高度
    private void updateHeaderHeight(float delta) {
        // Positive delta means the finger moved down.
        L.d("enter updateHeaderHeight method; delta = " + delta);
        // onTouchEvent calls this only after checking that position 0 holds a HeaderLayout.
        mHeaderView = (HeaderLayout) mLayoutManager.findViewByPosition(0);
        if (delta > 0) {
            //首先判断其所处范围，根据范围大小，确定减小放大系数
            //getTopMargin获取当前setView移动的距离
            int topMargin = mHeaderView.getTopMargin();
            // Damps the pull harder as the header goes lower. At density 3, maxPullHeight is 450,
            // so margins above 150 halve the delta, above 75 scale it by 0.55, and any other
            // non-zero margin scales it by 0.6; a margin of exactly 0 takes the full delta.
            // Example: margin 200 with delta 30 gives 15, so the new margin is 215.
            if (topMargin > maxPullHeight * 0.33333F) {
                delta = delta * 0.5f;
            } else if (topMargin > maxPullHeight * 0.16667F) {
                delta = delta * 0.55f;
            } else if (topMargin > 0 || topMargin < 0) {
                delta = delta * 0.6f;
            }
            // The float delta is truncated toward zero, so moves under one pixel after damping are
            // dropped.
            int highOfdp2px = mHeaderView.getTopMargin() + (int) delta;
            mHeaderView.setTopMargin(highOfdp2px);
        } else if (!isRefreshData || mHeaderView.getTopMargin() > 0) {
            //使得setView随着手指向上滑动而滑动
            scrollBy(0, (int) delta);
            mHeaderView.setTopMargin(mHeaderView.getTopMargin() + (int) delta);
        }
        // During a refresh both flags stay false, so the release path reaches
        // resetHeaderHeightIfNeed, which then returns early.
        if (!isRefreshData) {
            isNeedFreezeHead = mHeaderView.getTopMargin() > 0;
            // Example with realHeight 204 and 45dp = 135: margin -50 gives 204 - 50 - 135 = 19 >
            // 0, so release settles at the star bar. Margin -100 gives -31, so release collapses
            // the header.
            isNeedFreezeSetStarHead = (mHeaderView.getRealHeight() - Math.abs(mHeaderView.getTopMargin()) - DensityUtils.dp2px(getContext(), 45)) > 0 || isNeedFreezeHead;
        }
    }

    public HeaderLayout getHeaderView() {
        return mHeaderView;
    }

    /**
     * Public and run by every constructor. It installs a vertical LinearLayoutManager, which the
     * header and footer lookups in this class cast to and rely on.
     */
    public void initView(Context context) {
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        mLayoutManager.offsetChildrenVertical(screenHeight * 2);
        setLayoutManager(mLayoutManager);
        // Scale for the damping thresholds in updateHeaderHeight.
        maxPullHeight = DensityUtils.dp2px(context, 150);
    }

    public boolean isLoadMoreing() {
        return isLoadingData;
    }

    public boolean isPullRefreshing() {
        return isRefreshData;
    }

    public void loadMoreComplete() {
        // Clearing the flag allows the next idle scroll at the bottom to start another load.
        isLoadingData = false;
        if (mFooterView != null) {
            if (mFooterView instanceof RecyclerViewFooter) {
                mFooterView.setState(RecyclerViewFooter.STATE_NORMAL);
            } else {
                mFooterView.setVisibility(GONE);
            }
        }
    }

    /**
     * RecyclerView状态改变触发
     *
     * @param state
     */
    @Override
    public void onScrollStateChanged(int state) {
        // The super call runs first so base scroll listeners see the state before any load starts.
        super.onScrollStateChanged(state);
        //计算屏幕滑动是否滑动到底部，使用layoutManager的LastVisibleItemPosition
        if (state == RecyclerView.SCROLL_STATE_IDLE && onRecyclerViewRefreshListener != null && !isLoadingData && isEnableLoadingMore && hasMoreData) {
            LayoutManager layoutManager = getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Example: 20 items, 8 attached children, last visible 19, so 19 >= 19 and 20 > 8
            // start a load. The item-count check stops a list that fits on screen from loading.
            if (layoutManager.getChildCount() > 0
                    && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                    && layoutManager.getItemCount() > layoutManager.getChildCount()) {
                // No load-more while a pull refresh is running.
                if (!isRefreshData) {
                    //获取底部的view，并赋值给mFootView
                    mFooterView = (RecyclerViewFooter) mLayoutManager.findViewByPosition(mLayoutManager.findLastVisibleItemPosition());
                    isLoadingData = true;
                    if (mFooterView instanceof RecyclerViewFooter) {
                        mFooterView.setState(RecyclerViewFooter.STATE_LOADING);
                    } else {
                        mFooterView.setVisibility(VISIBLE);
                    }
                    onRecyclerViewRefreshListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.d("enter onTouchEvent method; event = " + event.getAction());
        // Seeds lastY after a reset, so the first MOVE of a gesture sees a delta of 0 instead of
        // one measured from -1.
        if (lastY == -1) {
            lastY = event.getY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event, not since ACTION_DOWN.
                final float deltaY = event.getY() - lastY;
                lastY = event.getY();
                View view = mLayoutManager.findViewByPosition(0);
                if (view instanceof HeaderLayout) {
                    updateHeaderHeight(deltaY);
                } else if (mHeaderView != null) {
                    mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                L.d("onTouchEvent; ACTION_UP OR ACTION_CANCEL");
                lastY = -1; // reset

                // On release, pulled past the top means refresh (unless in star mode) and return
                // to margin 0. More than 45dp showing means settle at the star bar. Anything else
                // collapses the header.
                if (isNeedFreezeSetStarHead) {
                    if (isNeedFreezeHead) {
                        if (!isStarSelected) {
                            startRefresh();
                        }
                        setHeaderViewToRealHeight();
                    } else {
                        fixSetStarViewToRealHeight();
                    }
                } else {
                    resetHeaderHeightIfNeed();
                }
                // Cleared so the next gesture starts from no decision.
                isNeedFreezeSetStarHead = false;
                isNeedFreezeHead = false;
                break;
            default:
                break;
        }
        // Every event also goes to RecyclerView, so normal scrolling and flinging still work
        // alongside the header handling.
        return super.onTouchEvent(event);
    }

    public void setExtendBtnClickListener(HeaderLayout.ExtendButtonClickListener listener) {
        // Takes effect through the wrapper that processHeaderViewClick installs on the header.
        this.listener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        // Also ends any load in progress. The footer shows "no data" only when hasMoreData is
        // false.
        isLoadingData = false;
        this.hasMoreData = hasMoreData;
        if (mFooterView != null) {
            if (mFooterView instanceof RecyclerViewFooter) {
                mFooterView.setState(hasMoreData ? RecyclerViewFooter.STATE_NORMAL : RecyclerViewFooter.STATE_NO_DATA);
            } else {
                mFooterView.setVisibility(GONE);
            }
        }
        //标记当前是否可以执行加载事件
        RecyclerView.Adapter adapter = this.getAdapter();
        if (adapter != null && adapter instanceof CustomRecyclerViewAdapter) {
            CustomRecyclerViewAdapter customAdapter = (CustomRecyclerViewAdapter) adapter;
            if (customAdapter.getPullLoadMoreEnable() != hasMoreData) {
                customAdapter.setPullLoadMoreEnable(hasMoreData);
            }
        }
    }

    public void setIsStarSelected(boolean isStar) {
        // Lets the owner set star mode directly, for example to match a selection made elsewhere.
        this.isStarSelected = isStar;
    }

    /**
     * 设置是否允许加载更多
     *
     * @param enableLoadingMore
     */
    public void setLoadingMoreEnabled(boolean enableLoadingMore) {
        // Also required by onScrollStateChanged before any load-more starts.
        isEnableLoadingMore = enableLoadingMore;
        if (!isEnableLoadingMore) {
            // When disabled, the footer is reset to its normal hint.
            if (mFooterView instanceof RecyclerViewFooter) {
                mFooterView.setState(RecyclerViewFooter.STATE_NORMAL);
            }
        }
        //标记当前是否可以执行加载事件
        RecyclerView.Adapter adapter = this.getAdapter();
        if (adapter != null && adapter instanceof CustomRecyclerViewAdapter) {
            CustomRecyclerViewAdapter customAdapter = (CustomRecyclerViewAdapter) adapter;
            if (customAdapter.getPullLoadMoreEnable() != enableLoadingMore) {
                customAdapter.setPullLoadMoreEnable(enableLoadingMore);
            }
            // Pull refresh is switched on in the adapter whether loading more is being enabled or
            // disabled.
            if (!customAdapter.isPullRefreshEnable()) {
                customAdapter.setPullRefreshEnable(true);
            }
        }
    }

    public void setOnRecyclerViewRefreshListener(OnRecyclerViewRefreshListener onRecyclerViewRefreshListener) {
        this.onRecyclerViewRefreshListener = onRecyclerViewRefreshListener;
    }


    public void stopRefresh() {
        // Does nothing unless a refresh is running.
        if (isRefreshData == true) {
            isRefreshData = false;
            if (mHeaderView == null) {
                return;
            }
            mHeaderView.setState(0);
            // After a refresh, the header settles at the star bar when more than 45dp is showing.
            // With less showing it stays where it is.
            fixSetStarViewToRealHeight();
        }
    }
}
