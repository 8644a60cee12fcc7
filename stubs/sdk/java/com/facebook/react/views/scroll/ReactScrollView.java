// Stand-in for the React-Native host (no JS engine, no layout engine): the scroll view JS makes,
// with its overflow style.
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

public class ReactScrollView extends ScrollView {
    private String overflow = "hidden";

    public ReactScrollView(Context context) {
        super(context);
    }

    public String getOverflow() {
        return overflow;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
        // React Native's ReactScrollView instead clips its canvas to its drawing rect in draw().
        setClipChildren(!"visible".equals(overflow));
        invalidate();
    }
}
