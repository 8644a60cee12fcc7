/*
 * Lays out every item of a ListAdapter side by side in one horizontal LinearLayout inside a scroll
 * view with its scroll bar hidden. setAdapter moves a single DataSetObserver to the new adapter,
 * and every data change rebuilds the row through fillViews. fillViews hands existing children back
 * to getView for reuse, then appends or removes children to match the adapter's count. Each
 * horizontal scroll step reaches the listener as the pixel difference between the new and old
 * scroll X.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The strip of video frames under the cut range bar: a horizontal row of the adapter's views that
 * scrolls, and tells its listener how far each scroll moved it.
 */
public class VideoFrameHorizontalListView extends HorizontalScrollView {

    /**
     * The only direct child, since a HorizontalScrollView holds just one; every item view goes in
     * here.
     */
    private final LinearLayout container;
    private ListAdapter adapter;
    private OnScrollStateChangedListener onScrollStateChangedListener;
    /**
     * One observer instance is kept so that setAdapter can unregister exactly what it registered;
     * both callbacks simply rebuild the row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public VideoFrameHorizontalListView(Context context) {
        this(context, null);
    }

    public VideoFrameHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The old adapter is unregistered before the swap, so its later changes cannot rebuild this
     * row; a null adapter empties the row.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    /**
     * Children are matched by position. With 3 children and a count of 5, getView refills children
     * 0 to 2 in place and appends new views for positions 3 and 4; with a count of 2, the third
     * child is removed. The value getView returns for an existing child is ignored, so the adapter
     * must update the view it is given.
     */
    private void fillViews() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (i < container.getChildCount()) {
                adapter.getView(i, container.getChildAt(i), container);
            } else {
                container.addView(adapter.getView(i, null, container));
            }
        }
        if (container.getChildCount() > count) {
            container.removeViews(count, container.getChildCount() - count);
        }
    }

    public int getCurrentX() {
        return getScrollX();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        onScrollStateChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only horizontal moves are reported, always with SCROLL_STATE_TOUCH_SCROLL, flings
        // included; scrolling from 100 to 130 passes 30, and scrolling back passes -30.
        if (onScrollStateChangedListener != null && l != oldl) {
            onScrollStateChangedListener.onScrollStateChanged(
                    OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL, l - oldl);
        }
    }

    public interface OnScrollStateChangedListener {

        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        /** leftShow: how far the strip moved, positive towards its end. */
        void onScrollStateChanged(ScrollState scrollState, int leftShow);
    }

    /** An ArrayAdapter for the strip's items. */
    public static class CompatArrayAdapter<T> extends ArrayAdapter<T> {

        public CompatArrayAdapter(Context context, int resource) {
            super(context, resource);
        }
    }
}
