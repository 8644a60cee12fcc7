/*
 * Serves bus calls whose business names start with reactnative/, mainly by turning a CRN URL into
 * an Intent for one of the CRN container activities and starting it. doDataJob dispatches on the
 * name. The two start requests build a Runnable that picks the activity class, lets a hotel bus
 * hook replace the Intent, fills it from the URL and applies the requested transition. The other
 * names check for a CRNBaseFragment, send it a page event, or forward a log message. When the URL
 * asks for a performance test, the launch waits until a replacement common bundle has been fetched
 * on the UI thread.
 */
package ctrip.android.reactnative.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseActivityChanges;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNPreRenderActivity;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTransparentActivity;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.android.reactnative.tools.CRNLoggingDelegate;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNBusObject extends BusObject {
    public CRNBusObject(String bizName) {
        super(bizName);
    }

    @Override
    public void onBundleCreate() {
        // Routes React Native's FLog output through CRNLoggingDelegate once the bundle is created.
        FLog.setLoggingDelegate(new CRNLoggingDelegate());
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... objects) {
        // A null caller context falls back to the shared context from FoundationContextHolder; if
        // that is not an Activity, the launch below adds FLAG_ACTIVITY_NEW_TASK.
        if (context == null) {
            context = FoundationContextHolder.context;
        }

        // Boolean.FALSE is the result for unknown names, for the page event and log names, and for
        // start requests whose first argument is not of the expected type.
        Object returnObj = Boolean.FALSE;
        // The activity name is matched case-sensitively, the container name ignoring case.
        if ("reactnative/START_CRN_ACTIVITY".equals(bizName) || "reactnative/START_CRN_CONTAINER".equalsIgnoreCase(bizName)) {
            CRNURL crnURL = null;
            if ("reactnative/START_CRN_ACTIVITY".equals(bizName)) {
                if (objects[0] instanceof CRNURL) {
                    crnURL = (CRNURL) objects[0];
                    returnObj = crnURL;
                }
            } else {
                if (objects != null && objects.length > 0) {
                    if (objects[0] instanceof String) {
                        String url = (String) objects[0];
                        crnURL = new CRNURL(url);
                        returnObj = crnURL;
                    }
                }
            }

            // Without a usable URL nothing is launched and the default result is returned.
            if (crnURL == null) {
                return returnObj;
            }

            // A final copy, so the anonymous Runnable can capture the context.
            final Context contextParams = context;

            final Runnable gotoCRNRunnable = new Runnable() {
                boolean gotoCRN() {
                    int androidVersion = Build.VERSION.SDK_INT;
                    Context context = contextParams;
                    // start activity
                    if ("reactnative/START_CRN_ACTIVITY".equals(bizName) && objects[0] instanceof CRNURL) {
                        CRNURL url = (CRNURL) objects[0];
                        Intent intent = null;
                        int interceptType;
                        boolean needUCPrerenderActivityCorrect = false;
                        // The checks run in this order and the first match wins; interceptType
                        // tells the hotel hook which container was chosen. Example: a URL that
                        // needs neither a transparent background nor a restart on size change, on
                        // a device at API level 26, gets CRNBaseActivity with type 3; at any other
                        // level, without the forcing config, it gets CRNPreRenderActivity with
                        // type 0.
                        if (url.needTransparentBackground()) {
                            intent = new Intent(contextParams, CRNTransparentActivity.class);
                            interceptType = 1;
                        } else if (url.restartWhenSizeChange()) {
                            intent = new Intent(contextParams, CRNBaseActivityChanges.class);
                            interceptType = 2;
                        } else if (CRNConfig.isForceToUserCRNBaseActivity(url) || androidVersion == 26) {
                            intent = new Intent(contextParams, CRNBaseActivity.class);
                            interceptType = 3;
                        } else {
                            intent = new Intent(contextParams, CRNPreRenderActivity.class);
                            interceptType = 0;
                            needUCPrerenderActivityCorrect = true;
                        }

                        // A non-null intent from the hook replaces the chosen one, and the URL
                        // data is filled into whichever intent remains.
                        Intent interceptIntent = interceptor(context, url, interceptType);
                        if (interceptIntent != null) {
                            intent = interceptIntent;
                        }
                        RNUtils.fillIntentWithCRNURL(intent, url);

                        boolean contextIsActivity = (context instanceof Activity);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context.
                        if (!contextIsActivity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        // Transitions and finishing need an Activity, so they are skipped
                        // otherwise; overridePendingTransition is called right after startActivity
                        // so that it applies to this start. The prerender activity gets no
                        // animation unless the URL asks to slide from the bottom.
                        if (contextIsActivity) {
                            if (url.isSlidingFromBottom()) {
                                ((Activity) context).overridePendingTransition(R.anim.common_push_up_in,
                                        R.anim.common_anim_splash_out);
                            } else if (url.disableAnimation() || needUCPrerenderActivityCorrect) {
                                ((Activity) context).overridePendingTransition(0, 0);
                            }

                            if (url.closeCurrentPage()) {
                                ((Activity) context).finish();
                            }
                        }

                        return true;
                        // start react container
                    } else if ("reactnative/START_CRN_CONTAINER".equalsIgnoreCase(bizName)) {
                        // The URL string comes from the first argument and optional initial
                        // parameters from the second; without a string URL nothing is started and
                        // false is returned.
                        String url = null;
                        String initParams = null;
                        if (objects != null && objects.length > 0 && objects[0] instanceof String) {
                            url = (String) objects[0];
                        }
                        if (objects != null && objects.length > 1 && objects[1] instanceof String) {
                            initParams = (String) objects[1];
                        }
                        if (url == null) {
                            return false;
                        }

                        // A non-Activity context is swapped for the current foreground Activity
                        // when there is one, so transitions and finishing can apply.
                        if (!(context instanceof Activity)) {
                            if (FoundationContextHolder.getCurrentActivity() != null) {
                                context = FoundationContextHolder.getCurrentActivity();
                            }
                        }
                        // The CRNURL is rebuilt from the same string so that initParams can be
                        // attached before the intent is filled.
                        CRNURL crnURL = new CRNURL(url);
                        crnURL.initParams = initParams;

                        Intent intent = null;
                        int interceptType;
                        boolean needUCPrerenderActivityCorrect = false;
                        if (crnURL.needTransparentBackground()) {
                            intent = new Intent(context, CRNTransparentActivity.class);
                            interceptType = 1;
                        } else if (crnURL.restartWhenSizeChange()) {
                            intent = new Intent(context, CRNBaseActivityChanges.class);
                            interceptType = 2;
                        } else if (CRNConfig.isForceToUserCRNBaseActivity(crnURL) || androidVersion == 26) {
                            intent = new Intent(context, CRNBaseActivity.class);
                            interceptType = 3;
                        } else {
                            intent = new Intent(context, CRNPreRenderActivity.class);
                            interceptType = 0;
                            needUCPrerenderActivityCorrect = true;
                        }
                        Intent interceptIntent = interceptor(context, crnURL, interceptType);
                        if (interceptIntent != null) {
                            intent = interceptIntent;
                        }

                        RNUtils.fillIntentWithCRNURL(intent, crnURL);

                        boolean contextIsActivity = (context instanceof Activity);
                        if (!contextIsActivity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        // On SDK 21 and lower the animation is overridden after the start, which
                        // applies only when context is an Activity.
                        if (androidVersion <= 21) {
                            context.startActivity(intent);

                            if (contextIsActivity && crnURL.isSlidingFromBottom()) {
                                ((Activity) context).overridePendingTransition(R.anim.common_push_up_in,
                                        R.anim.common_anim_splash_out);
                            } else if (contextIsActivity && (crnURL.disableAnimation() || needUCPrerenderActivityCorrect)) {
                                ((Activity) context).overridePendingTransition(0, 0);
                            }
                        } else if (crnURL.isSlidingFromBottom()) {
                            // Above API level 21 the slide-up animation is passed as activity
                            // options at start time, which does not depend on the context being an
                            // Activity.
                            final ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.common_push_up_in, R.anim.common_anim_splash_out);
                            ContextCompat.startActivity(context, intent, options.toBundle());
                        } else if (crnURL.disableAnimation() || needUCPrerenderActivityCorrect) {
                            context.startActivity(intent);
                            if (contextIsActivity) {
                                ((Activity) context).overridePendingTransition(0, 0);
                            }
                        } else {
                            context.startActivity(intent);
                        }

                        // The caller is finished after the start; when animation is disabled, its
                        // exit transition is cleared as well.
                        if (contextIsActivity && crnURL.closeCurrentPage()) {
                            ((Activity) context).finish();
                            if (crnURL.disableAnimation()) {
                                ((Activity) context).overridePendingTransition(0, 0);
                            }
                        }
                    }
                    return true;
                }

                // Only URLs whose module or product name is rn_search consult the
                // hotel/get_search_list_intent bus call, passing the container type; any result
                // that is not an Intent is ignored and null is returned.
                Intent interceptor(Context context, CRNURL crnURL, int containerType) {
                    Intent intent = null;
                    if (context != null && crnURL != null && crnURL.getUrl() != null &&
                            ("rn_search".equals(crnURL.getModuleName()) || "rn_search".equals(crnURL.getProductName()))) {
                        Object object = Bus.callData(context, "hotel/get_search_list_intent", containerType);
                        if (object instanceof Intent) {
                            intent = (Intent) object;
                        }
                    }
                    return intent;
                }

                @Override
                public void run() {
                    gotoCRN();
                }
            };

            // For performance tests the common JS is installed and Hermes is turned off, and the
            // launch runs only in the callback of fetchAndReplacePerformRNCommon, posted to the UI
            // thread. doDataJob therefore returns before that launch happens.
            if (crnURL.needPerfTest()) {
                CRNInstanceManager.checkAndInstallCommonJS();
                //测试时禁用Hermes
                CRNJSExecutorManager.INSTANCE().enableHermesForTest(false);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CRNInstanceManager.fetchAndReplacePerformRNCommon(new Runnable() {
                            @Override
                            public void run() {
                                gotoCRNRunnable.run();
                            }
                        });
                    }
                });
            } else {
                gotoCRNRunnable.run();
            }
            // TRUE is returned once a launch has been run or scheduled, replacing the CRNURL
            // stored in returnObj above.
            returnObj = true;
        } else if ("reactnative/isRNContainer".equalsIgnoreCase(bizName)) {
            // TRUE only when the first argument is a Context for which getCRNBaseFragment finds a
            // fragment; missing or wrong arguments give FALSE.
            boolean isContainer = false;

            CRNBaseFragment crnBaseFragment = null;
            if (objects == null || objects.length <= 0 || !(objects[0] instanceof Context)) {
            } else {
                crnBaseFragment = CRNBaseFragment.getCRNBaseFragment((Context) objects[0]);
            }

            isContainer = (crnBaseFragment != null);
            returnObj = isContainer;
        } else if ("reactnative/crnPageEvent".equalsIgnoreCase(bizName)) {
            CRNBaseFragment crnBaseFragment = null;
            if (objects == null || objects.length <= 0 || !(objects[0] instanceof Context)) {
            } else {
                crnBaseFragment = CRNBaseFragment.getCRNBaseFragment((Context) objects[0]);
            }

            // The event map is optional; without a WritableNativeMap as second argument, null is
            // emitted as the payload, and the result stays FALSE.
            WritableNativeMap writableNativeMap = null;
            if (objects != null && objects.length > 1 && objects[1] instanceof WritableNativeMap) {
                writableNativeMap = (WritableNativeMap) objects[1];
            }

            if (crnBaseFragment != null) {
                CRNInstanceManager.emitDeviceEventMessage(crnBaseFragment.getReactInstanceManager(), "crn_inner_page_event", writableNativeMap);
            }
        } else if ("reactnative/print_hybrid3_log_message".equalsIgnoreCase(bizName)) {
            // The first argument is passed in its string form and the second unchanged to
            // wsUBTLog.
            CRNLogClient.instance().wsUBTLog(String.valueOf(objects[0]), objects[1]);
        }
        return returnObj;
    }

    @Override
    public Object doURLJob(Context context, String s) {
        // URL jobs are not handled here; every call returns null.
        return null;
    }

    private static boolean initPluginFlag = false;

    /**
     * Returns at once after a successful registration. The flag is set only after
     * registCorePulgins returns, so an exception there leaves it false and a later call tries
     * again.
     */
    public static void initPlugins() {
        if (initPluginFlag) {
            return;
        }
        //ReactPlugin的启动
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());

        //initPluginFlag需要最后被设置
        initPluginFlag = true;
    }

    @Override
    public void doAsyncDataJob(Context context, String groupName, AsyncCallResultListener l, Object... params) {

    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener l) {

    }

}
