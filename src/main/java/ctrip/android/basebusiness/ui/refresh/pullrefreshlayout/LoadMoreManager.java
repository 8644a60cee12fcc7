/*
 * Drives the bottom load-more view of PullRefreshLayout, building on the pull logic it inherits
 * from PullViewManager. initAttrs reads the load-more XML attributes, layout places the view just
 * below the content, and moveChildren slides it up as the layout reports negative offsets. When
 * the target can no longer scroll down, the auto trigger sets the layout's shared isHoldingTrigger
 * flag and replays the end of the pull animation, and onRefreshListenerCallback then delivers
 * onLoadMore to the listener.
 */
package ctrip.android.basebusiness.ui.refresh.pullrefreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ctrip.android.basebusinessui.R;

/*
 * 加载更多管理器
 * */
class LoadMoreManager extends PullViewManager {

    /*
    * 是否在滑到底部时自动触发加载更多
    * */
    boolean isAutoLoadMore = true;

    public LoadMoreManager(PullRefreshLayout refreshLayout) {
        super(refreshLayout);
    }

    /*
    * 自动加载更多功能
    * */
    void autoLoadingMoreTrigger() {
        // Each guard stops a trigger: no view, auto load off, a trigger already held, or no one to
        // notify.
        if (pullView == null || !isAutoLoadMore || refreshLayout.isHoldingTrigger || refreshLayout.onRefreshListener == null) {
            return;
        }
        // The flag is set before the animation callback, so later moveChildren calls return early
        // here until the layout clears it.
        refreshLayout.isHoldingTrigger = true;
        pullAnimationListener.onAnimationEnd(null);
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    @Override
    public void initAttrs(@NonNull Context context, @NonNull TypedArray ta) {
        // Each default is the field's current value, so an attribute left out of the XML keeps the
        // inherited setting.
        enablePull = ta.getBoolean(R.styleable.PullRefreshLayout_prl_loadMore_enable, enablePull);

        isAutoLoadMore = ta.getBoolean(R.styleable.PullRefreshLayout_prl_auto_Loadmore, isAutoLoadMore);

        triggerDistance = ta.getDimensionPixelOffset(R.styleable.PullRefreshLayout_prl_loadMore_trigger_distance, triggerDistance);
        maxPullDistance = ta.getDimensionPixelOffset(R.styleable.PullRefreshLayout_prl_loadMoreTrigger_maxDistance, maxPullDistance);
        dragAnimationDuration = ta.getInt(R.styleable.PullRefreshLayout_prl_loadMore_animation_duration, dragAnimationDuration);
        resetAnimationDuration = ta.getInt(R.styleable.PullRefreshLayout_prl_loadMore_animation_duration_reset, resetAnimationDuration);

        // Only this default is treated as dp and converted. The other defaults are used as raw
        // pixels.
        flingMaxOffset = ta.getDimensionPixelOffset(R.styleable.PullRefreshLayout_prl_bottomFling_maxOffset, PullRefreshUtils.dipToPx(context, flingMaxOffset));
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        // The view's top sits at the inner bottom edge, so it starts just out of sight. For
        // example, bottom 1000, bottom padding 20, top margin 0 and height 100 give top 980 and
        // bottom 1080.
        if (pullView != null) {
            int paddingLeft = refreshLayout.getPaddingLeft();
            int paddingBottom = refreshLayout.getPaddingBottom();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pullView.getLayoutParams();

            pullView.layout(
                    paddingLeft + lp.leftMargin,
                    bottom - lp.topMargin - paddingBottom,
                    paddingLeft + lp.leftMargin + pullView.getMeasuredWidth(),
                    bottom - lp.topMargin - paddingBottom + pullView.getMeasuredHeight());
        }
    }

    @Override
    public void moveChildren(int y) {
        if (pullView == null) {
            return;
        }

        // Only upward, negative offsets move this view. A positive offset belongs to the top pull
        // and is ignored.
        if (y > 0) {
            return;
        }
        // The auto trigger fires only once the content is scrolled to its end.
        if (!refreshLayout.isTargetCanScrollDown()) {
            autoLoadingMoreTrigger();
        }

        pullView.setTranslationY(y);
    }

    @Override
    public void onRefreshListenerCallback() {
        if (refreshLayout.onRefreshListener != null) {
            refreshLayout.onRefreshListener.onLoadMore();
        }
    }
}
