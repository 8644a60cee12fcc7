/*
 * Measures how far a ScrollView, ListView or RecyclerView is from its top or bottom edge, and
 * whether it has reached the bottom. getScrollableViewScrollPosition returns a pixel distance. For
 * lists it estimates the off-screen content by multiplying item counts by the height of one
 * visible row, so the result is exact only when rows share one height. isSlidingToBottomView
 * answers true for null, for unrecognised view types and for lists with nothing to show, so
 * callers treat those as already at the bottom. Both methods read only the view's current layout
 * and keep no state between calls.
 */
package ctrip.android.map.slidingPanel;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 判断可滚动控件是否滑动到底部/顶部的辅助类
 */
public class ScrollableViewHelper {

    /**
     * 滑动的位置
     * @param scrollableView 可滚动控件
     * @param isSlidingUpward true时返回距顶部的距离，否则返回距底部的距离
     * @return 滑动的位置
     */
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUpward) {
        // A missing view reports zero distance in either direction.
        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUpward) {
                return scrollableView.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) scrollableView;
                View childView = scrollView.getChildAt(0);
                // The remaining distance to the bottom is the child's bottom minus the visible
                // window's lower edge. Example: child bottom 2000, height 800, scrollY 1000 gives
                // 2000 - 1800 = 200 px still to scroll.
                return childView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;
            if (listView.getChildCount() > 0) {
                // Without an adapter there is no item count to estimate from, so the distance is
                // zero.
                if (listView.getAdapter()==null) {
                    return 0;
                }
                if (isSlidingUpward) {
                    View firstVisibleItem = listView.getChildAt(0);
                    // Rows above the first visible one are assumed to match its height. Example:
                    // first visible position 5, row height 100, row top -30 gives 500 + 30 = 530
                    // px from the top.
                    return listView.getFirstVisiblePosition() * firstVisibleItem.getHeight() - firstVisibleItem.getTop();
                } else {
                    View lastVisibleItem = listView.getChildAt(listView.getChildCount() - 1);
                    // Example: 20 items, last visible position 12, row height 100, last row bottom
                    // 850, list bottom 800 gives 7 * 100 + 850 - 800 = 750 px from the bottom.
                    return (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastVisibleItem.getHeight() + lastVisibleItem.getBottom() - listView.getBottom();
                }
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter()==null) {
                    return 0;
                }
                if (isSlidingUpward) {
                    View firstVisibleItem = recyclerView.getChildAt(0);
                    // This is the same estimate as the ListView branch, but it uses decorated
                    // height and top so item decorations count toward the distance.
                    return recyclerView.getChildLayoutPosition(firstVisibleItem) * layoutManager.getDecoratedMeasuredHeight(firstVisibleItem) - (layoutManager.getDecoratedTop(firstVisibleItem));
                } else {
                    View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    // Items below the last visible one are multiplied by its decorated row height,
                    // as in the ListView branch.
                    return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastVisibleItem) - 1) * layoutManager.getDecoratedMeasuredHeight(lastVisibleItem) + layoutManager.getDecoratedBottom(lastVisibleItem) - recyclerView.getBottom();
                }
            }
        }
        // Views of other types, and lists with no attached children, fall through to zero.
        return 0;
    }

    /**
     * 判断是否滑动到底部
     * @param View 可滚动控件
     * @return 是否滑动到底部
     */
    public boolean isSlidingToBottomView(View View) {
        // A missing view counts as being at the bottom, which matches the default at the end of
        // the method.
        if (View == null) {
            return true;
        }
        if (View instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) View;
            // This compares the content bottom against the view height plus the scroll offset.
            return (scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) <= 0;
        } else if (View instanceof ListView) {
            ListView listView = (ListView) View;
            // A list with no visible rows is treated as already at the bottom.
            if (listView.getChildCount() == 0) {
                return true;
            }
            // The list is at the bottom once its last attached row no longer extends past the
            // list's bottom edge.
            return (listView.getChildAt(listView.getChildCount() - 1).getBottom() - listView.getBottom()) <= 0;
        } else if (View instanceof RecyclerView){
            RecyclerView recyclerView = (RecyclerView) View;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A RecyclerView without an adapter counts as at the bottom.
            if (recyclerView.getAdapter() == null) {
                return true;
            }
            // A list with no attached children is treated as at the bottom. This also requires a
            // layout manager. Decorations are included in the bottom edge.
            if (recyclerView.getChildCount() == 0) {
                return true;
            }
            return (layoutManager.getDecoratedBottom(recyclerView.getChildAt(recyclerView.getChildCount() - 1)) - recyclerView.getBottom()) <= 0;
        }

        // Any view type not handled above is treated as at the bottom.
        return true;
    }

}
