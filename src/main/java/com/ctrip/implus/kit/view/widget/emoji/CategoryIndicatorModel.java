/*
 * Plain data for one category tab: a flag string, its icon and its selection state.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.graphics.drawable.Drawable;

public class CategoryIndicatorModel {
    public String flag = null;
    public Drawable icon = null;
    public boolean isSelected = false;
}
