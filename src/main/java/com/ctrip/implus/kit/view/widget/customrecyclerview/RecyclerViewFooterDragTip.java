/*
 * Footer row that only inflates the drag-sort tip layout and centres it, with no state or
 * behaviour after construction.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;

public class RecyclerViewFooterDragTip extends LinearLayout {

    public RecyclerViewFooterDragTip(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Run by every constructor.
     */
    private void initView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.implus_recycler_item_footer_drag_sort_tip, null);
        addView(mFooterView);
        // Reuses the same params object given to this view, so the inflated child also gets
        // MATCH_PARENT width and centre gravity.
        mFooterView.setLayoutParams(layoutParams);
    }

    public RecyclerViewFooterDragTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewFooterDragTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
