/*
 * Runs one CRN page inside a ReactRootView. onCreate takes the URL from the fragment argument, or
 * from the host activity's intent when the argument is empty. onCreateView checks the URL, then
 * startReactApplication takes a preloaded instance from CRNInstanceCacheManager for the product
 * and executor type, or builds a new one through CRNInstanceManager. Failures go through
 * invokeError to the error listener, and reloadReactInstanceWhenError destroys the current
 * instance and starts again. The lifecycle callbacks pass resume and pause to the instance's React
 * context and call the app's fragment shadow when one is set; onDestroy destroys the instance.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.foundation.util.LogUtil;

/**
 * Shows one CRN page: takes a preloaded instance of the page's product or builds one, and runs the
 * page's module in its ReactRootView. The page URL comes from the "CRNURLKey" argument or from the
 * activity's intent.
 */
public class CRNBaseFragment extends Fragment {

    /**
     * An empty value counts as absent, so the activity intent is used instead.
     */
    public static final String CRNURL_KEY = "CRNURLKey";

    /** Told when the page's view is shown. */
    public interface OnReactViewDisplayListener {
        void reactViewDisplayed();
    }

    /** Told when the page fails to load or breaks. */
    public interface OnLoadRNErrorListener {
        void onErrorBrokeCallback(int errorCode, String message);
    }

    /**
     * Null when neither the argument nor the intent held a URL; onCreateView then reports a
     * url-error.
     */
    private CRNURL mCRNURL;
    private ReactRootView mReactRootView;
    /**
     * Once taken from the cache this instance belongs to this fragment alone: a reload or
     * onDestroy destroys it.
     */
    private ReactInstanceManager mReactInstanceManager;
    private OnReactViewDisplayListener mReactViewDisplayListener;
    private OnLoadRNErrorListener mLoadRNErrorListener;

    /** The CRN fragment shown in context, if it is an activity that holds one. */
    public static CRNBaseFragment getCRNBaseFragment(Context context) {
        if (context instanceof CRNBaseActivity) {
            return ((CRNBaseActivity) context).getCRNBaseFragment();
        }
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        // Only the activity's own fragments are searched, not nested ones. When several CRN
        // fragments are present, the first one in the list is returned.
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CRNBaseFragment) {
                return (CRNBaseFragment) fragment;
            }
        }
        return null;
    }

    public void setReactViewDisplayListener(OnReactViewDisplayListener listener) {
        mReactViewDisplayListener = listener;
    }

    public void setLoadRNErrorListener(OnLoadRNErrorListener listener) {
        mLoadRNErrorListener = listener;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public CRNURL getCRNURL() {
        return mCRNURL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getArguments() == null ? null : getArguments().getString(CRNURL_KEY);
        // TextUtils.isEmpty treats "" like null, so an empty argument also falls back to the
        // intent.
        mCRNURL = !TextUtils.isEmpty(url) ? new CRNURL(url) : RNUtils.getCRNURLFromIntent(getActivity() == null ? null : getActivity().getIntent());
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onCreate(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is made even for a bad URL, so the fragment always returns a view.
        mReactRootView = new ReactRootView(inflater.getContext());
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onCreateView(this);
        }
        // A URL without a module name is rejected too, because startReactApplication needs it. The
        // error is not fatal, so the listener gets code -2, and with no instance yet no state is
        // changed.
        if (mCRNURL == null || !CRNURL.isCRNURL(mCRNURL.urlStr) || TextUtils.isEmpty(mCRNURL.getModuleName())) {
            invokeError("Invalid CRN URL: " + (mCRNURL == null ? null : mCRNURL.urlStr), "url-error", false, false);
            return mReactRootView;
        }
        startReactApplication();
        return mReactRootView;
    }

    private void startReactApplication() {
        // With onlyCheck false, a matching instance is taken out of the cache, so no other page
        // can get it. The executor type has to match the product's.
        ReactInstanceManager manager = CRNInstanceCacheManager.getInstanceIfExist(mCRNURL,
                CRNJSExecutorManager.INSTANCE().getJSExecutorTypeForProduct(mCRNURL), false);
        if (manager == null) {
            manager = CRNInstanceManager.createBusinessInstance(mCRNURL);
        }
        // Stored before the state check, so a later reload or onDestroy also destroys an instance
        // that is in Error.
        mReactInstanceManager = manager;
        // Error here means createBusinessInstance found no installed package for the product. The
        // error is fatal (code -1) and the module is never started.
        if (manager.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
            invokeError("CRN package not installed: " + mCRNURL.getProductName(), "load-error", true, false);
            return;
        }
        manager.getCRNInstanceInfo().enterViewTime = System.currentTimeMillis();
        Bundle initialProperties = new Bundle();
        // For example, "/rn_product/_crn_config?CRNModuleName=Module" gives the props {url: that
        // string}; initParams is added only when it is set.
        initialProperties.putString("url", mCRNURL.urlStr);
        if (mCRNURL.initParams != null) {
            initialProperties.putString("initParams", mCRNURL.initParams);
        }
        mReactRootView.startReactApplication(manager, mCRNURL.getModuleName(), initialProperties);
        // Marked as rendered, so getInstanceIfExist never hands this instance to another page.
        manager.getCRNInstanceInfo().isRendered = true;
        // After a reload the fragment gets no new onResume, so the context is told now. This is
        // skipped while no React context exists yet.
        if (getActivity() != null && manager.getCurrentReactContext() != null) {
            manager.getCurrentReactContext().onHostResume(getActivity());
        }
        if (mReactViewDisplayListener != null) {
            mReactViewDisplayListener.reactViewDisplayed();
        }
    }

    /** JS asked to leave the page: it closes. */
    public void goBack() {
        Activity activity = getActivity();
        // The isFinishing check avoids a second finish when JS asks to go back more than once.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The page broke: the error listener is told (code -1 when it is fatal, else -2).
     */
    public void invokeError(String errorMessage, String errorType, boolean isFatal, boolean isHermes) {
        LogUtil.e("CRN", errorType + (isHermes ? " (hermes): " : ": ") + errorMessage);
        // Only a fatal error marks the instance Error. That keeps isReactInstanceReady false and
        // stops the cache from offering the instance.
        if (mReactInstanceManager != null && mReactInstanceManager.getCRNInstanceInfo() != null && isFatal) {
            mReactInstanceManager.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
        }
        if (mLoadRNErrorListener != null) {
            mLoadRNErrorListener.onErrorBrokeCallback(isFatal ? -1 : -2, errorMessage);
        }
    }

    /** The instance broke: it is dropped and the page runs again in a new one. */
    public void reloadReactInstanceWhenError(String errorMessage, String errorType) {
        LogUtil.e("CRN", "reload after " + errorType + ": " + errorMessage);
        // There is nothing to restart if the view was never created or the URL was missing.
        if (mReactRootView == null || mCRNURL == null) {
            return;
        }
        // Unmounting before destroy detaches the root view from the old instance.
        // startReactApplication then takes another cached instance or builds a new one.
        mReactRootView.unmountReactApplication();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
        startReactApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null) {
            mReactInstanceManager.getCurrentReactContext().onHostResume(getActivity());
        }
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null) {
            mReactInstanceManager.getCurrentReactContext().onHostPause();
        }
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onPause(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReactRootView != null) {
            // Only the view is unmounted here; the instance is kept until onDestroy.
            mReactRootView.unmountReactApplication();
        }
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onDestoryView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            // Cleared so that later lifecycle calls skip the destroyed instance.
            mReactInstanceManager = null;
        }
        if (CRNConfig.getContextConfig().getCRNFragmentShadow() != null) {
            CRNConfig.getContextConfig().getCRNFragmentShadow().onDestory(this);
        }
    }
}
