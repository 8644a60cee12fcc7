/*
 * A FlexboxLayout that can cap how many flex lines it keeps. The cap works by trimming the line
 * list returned by the superclass. A convenience constructor sets the wrap mode, content
 * justification, divider mode and divider drawable in one call. addChildView adds a child and
 * returns the layout.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class IMPlusFlexBoxLayout extends FlexboxLayout {

    /**
     * Zero or less means no line limit.
     */
    private int maxLines = 0;

    public IMPlusFlexBoxLayout(Context context, int warpMode, int contentMode, int showDivider) {
        super(context);

        setFlexWrap(warpMode);
        setJustifyContent(contentMode);
        setShowDivider(showDivider);
        setDividerDrawable(getResources().getDrawable(R.drawable.implus_flexbox_divider));
    }

    public IMPlusFlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPlusFlexBoxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null child is ignored. A null params adds the child with default layout params. Either way
     * it returns this layout.
     */
    public View addChildView(View childView, LayoutParams params){
        if(childView == null){
            return this;
        }
        if(params == null){
            addView(childView);
        }else {
            addView(childView, params);
        }
        return this;
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        if (maxLines <= 0) {
            return super.getFlexLinesInternal();
        }
        List<FlexLine> flexLines = super.getFlexLinesInternal();
        int flexLinesSize = flexLines.size();
        if(flexLinesSize > maxLines){
            flexLines.subList(maxLines, flexLinesSize).clear();
        }
        return flexLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        // Takes effect the next time the flex lines are read; no new layout is requested here.
        this.maxLines = maxLines;
    }
}
