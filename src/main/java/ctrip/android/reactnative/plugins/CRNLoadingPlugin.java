/*
 * Shows and hides loading indicators for React Native callers under the plugin name "Loading".
 * Each handler runs its work through UiThreadUtil.runOnUiThread. show and hide act directly on a
 * CRNBaseActivity, while the iconic, mask and V2 variants delegate to CRNConfig.getUiConfig(). The
 * hide methods and showIconicLoading report success right after delegating; showMaskLoading and
 * showIconicLoadingV2 report success only when their OnMaskBackCallback fires. LoadingParams and
 * ProgressParams are filled from the bridge map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

/**
 * <p>
 * Loading 插件，负责和RN 进行交互
 * </p>
 */
public class CRNLoadingPlugin implements CRNPlugin
{

    @Override
    public String getPluginName()
    {
        return "Loading";
    }

    /**
     * 功能: 显示Loading
     */
    @CRNPluginMethod("show")
    public void show(final Activity activity, final String function,
                     final ReadableMap param, final Callback callback)
    {

        // Parsed on the calling thread before posting; the Runnable captures the result.
        final LoadingParams loadingParams = ReactNativeJson.convertToPOJO(param, LoadingParams.class);

        UiThreadUtil.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // For any other kind of activity nothing is shown, and this method never uses the
                // callback.
                if (activity instanceof CRNBaseActivity)
                {
                    ((CRNBaseActivity) activity).showLoading(
                            loadingParams.tips,
                            loadingParams.needOffset,
                            loadingParams.needBack,
                            loadingParams.extOffset);
                }
            }
        });
    }

    /**
     * 功能: 隐藏Loading
     */
    @CRNPluginMethod("hide")
    public void hide(final Activity activity, final String function,
                     final ReadableMap param, final Callback callback)
    {
        // No parameters are read; the target activity is chosen inside the Runnable.
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // If the passing activity is not a CRNBaseActivity, the current activity from
                // CRNConfig is tried instead; if neither qualifies, nothing happens.
                if (activity instanceof CRNBaseActivity)
                {
                    ((CRNBaseActivity) activity).hideLoading();
                }
                else if (CRNConfig.getContextConfig().getCurrentActivity() instanceof CRNBaseActivity)
                {
                    ((CRNBaseActivity) CRNConfig.getContextConfig()
                            .getCurrentActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * 功能: 隐藏Icon Loading
     */
    @CRNPluginMethod("hideIconicLoading")
    public void hideIconLoading(final Activity activity, final String function, final ReadableMap param,
                                final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // The UI config receives the full call arguments, callback included.
                CRNConfig.getUiConfig().hideIconView(activity, function, param, callback);
                // Success is sent as soon as hideIconView returns, on the UI thread.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    /**
     * 功能: 显示IconLoading
     */
    @CRNPluginMethod("showIconicLoading")
    public void showIconLoading(final Activity activity, final String function, final ReadableMap param,
                                final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Same pattern as hide: delegate first, then report success straight away.
                CRNConfig.getUiConfig().showIconView(activity, function, param, callback);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    /**
     * 功能: hideMaskLoading
     */
    @CRNPluginMethod("hideMaskLoading")
    public void hideMaskLoading(final Activity activity, final String function,
                                final ReadableMap param, final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Delegation goes through the UI config; unlike hide, there is no CRNBaseActivity
                // check here.
                CRNConfig.getUiConfig().hideMaskView(activity, function, param, callback);
                // Success follows the delegate call at once.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    /**
     * 功能: showMaskLoading
     */
    @CRNPluginMethod("showMaskLoading")
    public void showMaskLoading(final Activity activity, final String function,
                                final ReadableMap param, final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                // Parsed inside the UI Runnable; a null result is replaced with defaults, so the
                // mask is cancelable and shows no text.
                ProgressParams progressParams = ReactNativeJson.convertToPOJO(param, ProgressParams.class);
                if (progressParams == null)
                {
                    progressParams = new ProgressParams();
                }
                // The success callback is tied to onBack, so JavaScript hears back only when that
                // back hook fires, not when the mask appears.
                CRNConfig.getUiConfig().showMaskView(activity, progressParams, new OnMaskBackCallback()
                {
                    @Override
                    public void onBack()
                    {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                    }
                });
            }
        });
    }

    /**
     * 功能: showIconicLoadingV2
     */
    @CRNPluginMethod("showIconicLoadingV2")
    public void showIconicLoadingV2(final Activity activity, final String function,
                                    final ReadableMap param, final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Same null-to-default rule as showMaskLoading.
                ProgressParams progressParams = ReactNativeJson.convertToPOJO(param, ProgressParams.class);
                if (progressParams == null)
                {
                    progressParams = new ProgressParams();
                }
                // Success is again reported only through onBack.
                CRNConfig.getUiConfig().showIconicLoadingV2(activity, progressParams, new OnMaskBackCallback()
                {
                    @Override
                    public void onBack()
                    {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                    }
                });
            }
        });
    }

    /**
     * 功能: hideIconicLoadingV2
     */
    @CRNPluginMethod("hideIconicLoadingV2")
    public void hideIconicLoadingV2(final Activity activity, final String function,
                                    final ReadableMap param, final Callback callback)
    {
        UiThreadUtil.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Hides the V2 indicator and then reports success right away.
                CRNConfig.getUiConfig().hideIconicLoadingV2(activity, function, param, callback);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }


    /**
     * Fields are matched by name against the bridge map for show; extOffset defaults to -1.
     */
    @ProguardKeep
    public static class LoadingParams
    {
        /**
         * loading显示的提示语句
         */
        public String tips;
        /**
         * 是否需要给状态栏留出一个空余
         */
        public boolean needOffset;
        /**
         * Back键是否生效
         */
        public boolean needBack;
        /**
         * 遮罩层是否用扩展的偏移量
         */
        public float extOffset = -1f;
    }


    /**
     * One-method hook given to the UI config by the mask and V2 show calls; each implementation
     * above sends success back through the original callback.
     */
    public static interface OnMaskBackCallback
    {
        public void onBack();
    }

    /**
     * Options for the mask and V2 indicators; used with their defaults when parsing gives null.
     */
    @ProguardKeep
    public static class ProgressParams
    {
        public boolean cancelable = true;//默认是可以cancel的
        public String text = ""; //默认是没有文字提示的
    }
}
