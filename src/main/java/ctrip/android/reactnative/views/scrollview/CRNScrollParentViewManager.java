package ctrip.android.reactnative.views.scrollview;

import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Manager for "CRNScrollParentView": a vertical scroll parent whose scrolling JS children
 * (lists, scroll views) scroll it on before themselves. With scrollEnabled false it neither
 * scrolls on a drag nor passes nested scrolling on.
 */
public class CRNScrollParentViewManager extends ViewGroupManager<NestedScrollView> {
    @Override
    public String getName() {
        return "CRNScrollParentView";
    }

    @Override
    protected NestedScrollView createViewInstance(ThemedReactContext reactContext) {
        NestedScrollView view = new NestedScrollView(reactContext) {
            // scrollEnabled is kept as the nested scrolling flag (setScrollEnabled)
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return isNestedScrollingEnabled() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return isNestedScrollingEnabled() && super.onTouchEvent(ev);
            }
        };
        view.setFillViewport(true);
        return view;
    }

    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    public void setScrollEnabled(NestedScrollView view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
