/*
 * Exposes a FrameLayout to React as CRNListHeaderView, whose measured height comes from the
 * "height" prop until the view has been laid out.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RecyclerHeaderViewManager extends ViewGroupManager<FrameLayout> {
    @Override
    public String getName() {
        return "CRNListHeaderView";
    }

    @ReactProp(name = "height", defaultFloat = Float.NaN)
    public void setHeight(FrameLayout view, float height) {
        // The height is kept in the view tag for onMeasure; the unset default, NaN, casts to 0
        // there.
        view.setTag(height);
    }

    @Override
    public void addView(FrameLayout parent, View child, int index) {
        // Children wrap their content rather than filling the header.
        parent.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = this.getHeight();
                if (this.getTag() != null) {
                    // Before the first layout getHeight() is 0, so the prop height bounds the
                    // measure; after that the laid-out height is kept. Both bounds are AT_MOST,
                    // which lets children measure smaller.
                    height = this.getHeight() == 0 ? (int) ((float) this.getTag()) : this.getHeight();
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        };
    }
}
