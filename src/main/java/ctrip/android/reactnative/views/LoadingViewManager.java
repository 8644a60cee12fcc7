/*
 * Exposes CtripLoadingLayout to React Native under the name CRNLoadingView and maps JS props onto
 * its methods. Each instance is inflated from the resource id that CRNConfig's UI config supplies,
 * so that layout's root must be a CtripLoadingLayout. The back button is wired to the current
 * CRNBaseActivity's fragment goBack.
 */
package ctrip.android.reactnative.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;

public class LoadingViewManager extends SimpleViewManager<CtripLoadingLayout> {

    @ReactProp(name = "centerText")
    public void centerElement(CtripLoadingLayout loadingLayout, boolean center) {
        loadingLayout.setAsLoadingComponent(center);
    }

    @ReactProp(name = "clearBgColor")
    public void clearBgColor(CtripLoadingLayout loadingLayout, boolean clearBgColor) {
        if (clearBgColor) {
            // clearBgColor true makes the background transparent. false passes Color.WHITE, which
            // setBgColor treats as -1 and therefore restores the layout's original background when
            // one exists.
            loadingLayout.setBgColor(Color.TRANSPARENT);
        } else {
            loadingLayout.setBgColor(Color.WHITE);
        }
    }

    @ReactProp(name = "needBack")
    public void setMaxRightSpacing(CtripLoadingLayout loadingLayout, boolean needBack) {
        // Setting this prop also shows the loading view and hides the error view. It does more
        // than toggle the back arrow.
        loadingLayout.showLoading(needBack);
    }

    @ReactProp(name = "loadingText")
    public void setTipsText(CtripLoadingLayout view, String loadingText) {
        view.setLoadingText(loadingText);
    }

    @Override
    public String getName() {
        return "CRNLoadingView";
    }

    @Override
    protected CtripLoadingLayout createViewInstance(ThemedReactContext reactContext) {
        final CtripLoadingLayout view =
                (CtripLoadingLayout) LayoutInflater.from(reactContext).inflate(CRNConfig.getUiConfig().getCRNLoadingViewResId(), null);
        view.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is resolved at click time, not when the view is created. Nothing
                // happens unless that activity is a CRNBaseActivity with a CRN fragment.
                Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
                if (activity instanceof CRNBaseActivity) {
                    CRNBaseActivity rnBaseActivity = (CRNBaseActivity) activity;
                    if (rnBaseActivity.getCRNBaseFragment() != null) {
                        rnBaseActivity.getCRNBaseFragment().goBack();
                    }
                }
            }
        });
        return view;
    }
}
