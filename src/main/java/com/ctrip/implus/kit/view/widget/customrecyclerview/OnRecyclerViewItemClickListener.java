/*
 * Declares callbacks for tapping and long-pressing a list item, each given the view, its position
 * and the item.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.view.View;

public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(View v, int position, T t);

    void onItemLongClick(View v, int position, T t);
}
