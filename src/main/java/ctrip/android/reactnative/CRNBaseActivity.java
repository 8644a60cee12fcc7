/*
 * Hosts one CRN page in a container layout. onCreate reads the CRNURL from the intent and flags an
 * error when it is missing or fails CRNURL.isCRNURL, then loadComponentViews builds the views and
 * adds the fragment only when there is no error. The fragment reports load errors through its
 * listener to showLoadError, which reuses the loading layout to show a retry button that asks the
 * fragment to reload its instance. onResume runs the app's shadow hook and posts any pending
 * openURL callback on the event bus, once.
 */
package ctrip.android.reactnative;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.CtripLoadingLayout;

/**
 * The container of a CRN page: reads the CRNURL from its intent (RNUtils.fillIntentWithCRNURL)
 * and shows the page's CRNBaseFragment in a CRNContainerLayout.
 */
public class CRNBaseActivity extends CtripBaseActivity {

    public CRNURL mCRNURL;
    protected CRNContainerLayout mCRNContainerLayout;
    protected CRNActivityShadow crnActivityShadow;
    /**
     * When true, loadComponentViews creates no fragment and the container stays empty.
     */
    protected boolean mLoadContainerError;
    private CRNBaseFragment mCRNBaseFragment;
    /**
     * Inflated on the first showLoading and reused after that; hideLoading does nothing while it
     * is still null.
     */
    private CtripLoadingLayout mLoadingLayout;
    private boolean mPluginActivityIsEmpty;
    private boolean mDragBackEnable = true;
    private String mCurrentRNPageName;
    /**
     * Kept until the next onResume, which posts it and clears it, so each callback goes out at
     * most once.
     */
    private Callback mOpenURLCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCRNURL = RNUtils.getCRNURLFromIntent(getIntent());
        crnActivityShadow = CRNConfig.getContextConfig().getCRNActivityShadow();
        // Must be set before loadComponentViews, which reads it to decide whether to create the
        // fragment.
        mLoadContainerError = mCRNURL == null || !CRNURL.isCRNURL(mCRNURL.urlStr);
        loadComponentViews();
    }

    /** Lays out the container, the transparent view shown while pre-rendering, and the page's fragment. */
    protected void loadComponentViews() {
        mCRNContainerLayout = new CRNContainerLayout(this);
        FrameLayout fragmentContainer = new FrameLayout(this);
        // This ID is the target of the fragment transaction below, so the layout must hold this
        // view before commitNow runs.
        fragmentContainer.setId(R.id.crn_fragment_container);
        mCRNContainerLayout.addView(fragmentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout transparentView = new FrameLayout(this);
        transparentView.setId(R.id.transparent_temp_fl);
        transparentView.setVisibility(View.GONE);
        // Added after the fragment container, so it draws on top of it when made visible.
        mCRNContainerLayout.addView(transparentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mCRNContainerLayout);
        // The container is still the content view in this case, so showLoading can add its layout
        // to it.
        if (mLoadContainerError) {
            return;
        }
        mCRNBaseFragment = new CRNBaseFragment();
        mCRNBaseFragment.setLoadRNErrorListener(new CRNBaseFragment.OnLoadRNErrorListener() {
            @Override
            public void onErrorBrokeCallback(int errorCode, String message) {
                showLoadError(message);
            }
        });
        // commitNow runs the transaction before returning instead of posting it for later.
        getSupportFragmentManager().beginTransaction().replace(R.id.crn_fragment_container, mCRNBaseFragment).commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPreRendering always returns false in this class, so here the hook runs on every
        // resume.
        if (crnActivityShadow != null && !isPreRendering()) {
            crnActivityShadow.onResume(this);
        }
        // Back from a URL that the page opened: its openURL call is answered.
        if (mOpenURLCallback != null) {
            CtripEventBus.post(new ToggleUrlCallbackEvent(mOpenURLCallback));
            mOpenURLCallback = null;
        }
    }

    public CRNBaseFragment getCRNBaseFragment() {
        return mCRNBaseFragment;
    }

    public ReactInstanceManager getReactInstanceManager() {
        // Null while there is no fragment, as when the URL was rejected.
        return mCRNBaseFragment == null ? null : mCRNBaseFragment.getReactInstanceManager();
    }

    public CRNURL getCRNURL() {
        return mCRNURL;
    }

    public boolean isJSLoaded() {
        return CRNInstanceManager.isReactInstanceReady(getReactInstanceManager());
    }

    /** Set by CRNPluginManager while a plug-in runs without an activity of its own. */
    public void setPluginActivityIsEmpty(boolean pluginActivityIsEmpty) {
        mPluginActivityIsEmpty = pluginActivityIsEmpty;
    }

    public boolean isPluginActivityIsEmpty() {
        return mPluginActivityIsEmpty;
    }

    public void setDragBackEnable(boolean dragBackEnable) {
        mDragBackEnable = dragBackEnable;
    }

    public boolean isDragBackEnable() {
        return mDragBackEnable;
    }

    public void setCurrentRNPageName(String pageName) {
        mCurrentRNPageName = pageName;
    }

    public String getCurrentRNPageName() {
        return mCurrentRNPageName;
    }

    public void setOpenURLCallback(Callback callback) {
        mOpenURLCallback = callback;
    }

    /**
     * Shows the loading view over the page.
     *
     * @param needOffset the view starts extOffset pixels down (when extOffset is not negative)
     * @param needBack   its back button closes the page
     */
    public void showLoading(String tips, boolean needOffset, boolean needBack, float extOffset) {
        if (mLoadingLayout == null) {
            // Inflated without attaching (false) and then added last, so it draws above both frame
            // layouts.
            mLoadingLayout = (CtripLoadingLayout) getLayoutInflater().inflate(CRNConfig.getUiConfig().getCRNLoadingViewResId(), mCRNContainerLayout, false);
            mCRNContainerLayout.addView(mLoadingLayout);
        }
        // When needBack is false a null listener is passed, which clears a back action set by an
        // earlier call.
        mLoadingLayout.setBackClickListener(needBack ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } : null);
        // Otherwise the margin from an earlier call stays. For example, extOffset 48.7 gives a
        // 48-pixel top margin, and showLoadError passes -1 to leave the margin unchanged.
        if (needOffset && extOffset >= 0) {
            mLoadingLayout.setLoadingLayoutMarginTop((int) extOffset);
        }
        mLoadingLayout.setLoadingText(tips);
        mLoadingLayout.setVisibility(View.VISIBLE);
        if (mLoadingLayout.loadingLayout != null) {
            mLoadingLayout.loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /** The page failed to load or broke: the loading view shows its error, whose retry runs the page again. */
    public void showLoadError(final String message) {
        // needBack is true so the user can still leave the broken page.
        showLoading(null, false, true, -1);
        mLoadingLayout.setLoadingFailedText(CRNConfig.getUiConfig().getLoadingFailedText());
        mLoadingLayout.setRefreashBtnText(CRNConfig.getUiConfig().getRetryText());
        mLoadingLayout.setRefreashClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is hidden before the reload. If the reload fails, the fragment's
                // listener calls showLoadError again with the new message.
                mLoadingLayout.setVisibility(View.GONE);
                mCRNBaseFragment.reloadReactInstanceWhenError(message, "retry");
            }
        });
        mLoadingLayout.showErrorInfo(null);
    }

    public void hideLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.hideLoading();
        }
    }

    public boolean isPreRendering() {
        // The delay getters below return -1 because this container does no pre-rendering.
        return false;
    }

    public long getPreRenderDelayMS() {
        return -1;
    }

    public long getRealPreRenderDelayMS() {
        return -1;
    }
}
