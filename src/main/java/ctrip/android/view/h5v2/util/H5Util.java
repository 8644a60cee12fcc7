/*
 * Miscellaneous helpers for the H5 container: app version and network state, finding the hosting
 * H5Fragment, process and top-activity checks through AppInfoUtil, deciding whether a URL may load
 * or receive plugins, reopening home when the H5 page is the only screen, and disabling WebView
 * hardware acceleration on some MIUI devices. The methods share no state; isLegalURLForAddPlugin
 * builds on isLegalURL.
 */
package ctrip.android.view.h5v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.view.h5v2.H5APIPermissionManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Util {
    static public String getAppVersion(Context aContext) {
        String version = "";
        if (aContext != null) {
            PackageManager manager = aContext.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(aContext.getPackageName(), 0);
                version = info.versionName;
                // A ctch1 marker is stripped, e.g. 8.30.0ctch1 becomes 8.30.0; replace removes
                // every occurrence, not only the suffix. A missing package is logged and yields an
                // empty string.
                if (version.endsWith("ctch1")) {
                    version = version.replace("ctch1", "");
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e("H5Util", "getAppVersion exception.", e);
            }
        }
        return version;
    }

    /**
     * An H5Container exposes its fragment directly. Other FragmentActivity hosts return the first
     * H5Fragment among their support fragments. Anything else, including null, gives null.
     */
    static public H5Fragment getH5Fragment(Context context) {
        if (context instanceof H5Container) {
            return ((H5Container) context).h5Fragment;
        } else if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            if (fragmentActivity.getSupportFragmentManager() != null) {
                List<Fragment> fragmentList = fragmentActivity.getSupportFragmentManager().getFragments();
                if (fragmentList != null && !fragmentList.isEmpty()) {
                    for (Fragment f : fragmentList) {
                        if (f instanceof H5Fragment) {
                            return (H5Fragment) f;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the current Network Type
     */
    static public JSONObject getNetworkInfo() {
        boolean hasNetwork = NetworkStateUtil.checkNetworkState();
        String networkType =  NetworkStateUtil.getNetworkTypeInfo();
        JSONObject networkInfo = new JSONObject();
        try {
            networkInfo.put("hasNetwork", hasNetwork);
            networkInfo.put("networkType", networkType);
        } catch (JSONException e) {
            LogUtil.e("H5Util", "getNetworkInfo exception.", e);
        }
        return networkInfo;
    }

    /**
     * The context is not used; the name comes from AppInfoUtil alone.
     */
    public static String getProcessName(Context pContext) {
        return AppInfoUtil.getCurrentProcessName();
    }

    public static String getTopActivity(Activity context) {
        return AppInfoUtil.getTopActivityName(context);
    }

    /**
     * 判断当前顶部activity是否是H5Container
     */
    public static boolean isTopActivity(Activity aContext) {
        String activityName = getTopActivity(aContext);
        // Substring match, so any top activity whose name contains H5Container counts.
        return activityName != null && activityName.contains("H5Container");
    }

    public static boolean isMainProcess(Context pContext) {
        return AppInfoUtil.isMainProcess(pContext);
    }

    /**
     * Checks run in order and the first hit wins. Debug logging or a test environment allows
     * everything. An empty URL is allowed only while a CRNBaseActivity is current. A local file or
     * isCtripURL page with no referer is allowed. A referer that isCtripURL accepts allows any
     * URL.
     */
    public static boolean isLegalURL(String url, String referer) {
        if(LogUtil.xlgEnabled() || Env.isTestEnv()) {
            return true;
        }
        if(TextUtils.isEmpty(url) && FoundationContextHolder.getCurrentActivity() != null && FoundationContextHolder.getCurrentActivity() instanceof CRNBaseActivity) {
            return true;
        }

        if (StringUtil.emptyOrNull(url)){
            return false;
        }
        boolean isLocalFileURL = url.startsWith("file://");
        boolean isCtripURL = StringUtil.isCtripURL(url);
        if (isLocalFileURL || isCtripURL) {
            if (TextUtils.isEmpty(referer)) {
                return true;
            }
        }

        boolean isLegal = false;
        if(!StringUtil.emptyOrNull(referer) && StringUtil.isCtripURL(referer)) {
            return true;
        }
        else if (StringUtil.isCtripURL(referer)) {
            return true;
        }
        else {
            String urlLowercaseStr = url.toLowerCase();
            if ((isLocalFileURL || isCtripURL) && urlLowercaseStr!=null && urlLowercaseStr.contains("marketrequireinjectmarketadjsurl")) {
                isLegal = true;
            }
        }
        if(!isLegal && !StringUtil.emptyOrNull(referer)) {
            String refererLowercaseStr = referer.toLowerCase();
            if ((isLocalFileURL || isCtripURL) && refererLowercaseStr!=null && refererLowercaseStr.contains("marketrequireinjectmarketadjsurl")) {
                isLegal = true;
            }
        }
        LogUtil.d("load url", "isLocalFileURL=====" + isLocalFileURL + " isCtripURL=" + isCtripURL + " locationURL=" + referer);

        return isLegal;
    }

    public static boolean isLegalURLForAddPlugin(String url, String referer){
        boolean isLegal = isLegalURL(url, referer);
        // Widens isLegalURL: a URL or referer granted permission by H5APIPermissionManager may
        // also receive plugins.
        if(!isLegal && (H5APIPermissionManager.getInstance().urlHasPermission(url) || H5APIPermissionManager.getInstance().urlHasPermission(referer))){
            isLegal = true;
        }
        return isLegal;
    }

    // Opens the home page when this is the only activity and home has not been created yet
    public static void wakeupHomeIfNeed(Context context) {
       // Each early return leaves home alone: when the home module asks to return immediately, or
       // when more than one activity is counted or stacked. An exception here, such as a null bus
       // result failing to unbox, skips these checks and falls through to the second block.
       try {
           boolean returnImmediately = (Boolean) Bus.callData(context,"home/get_returnImmediately");
           LogUtil.e("wakeupHomeIfNeed:" + returnImmediately);
           if (returnImmediately){
               return;
           }

           int actCount = FoundationContextHolder.getActivityCount();
           if (actCount > 1){
               return;
           }

           ArrayList<String> stackList = ActivityStack.getActivityStackList();
           if(stackList != null && stackList.size() > 1){
               return;
           }

       }catch (Exception e){
           e.printStackTrace();
       }

        try{
            if (!HybridConfigV2.getHybridBusinessConfig().isHomeCreated() && context != null){
                // Clears the returnImmediately flag read by the first block, then asks the home
                // module to open the home page.
                Bus.callData(context, "home/set_returnImmediately", false);
                Bus.callData(context, "home/gotoHomepage");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void disableHardwareAccOnMiui6(WebView webView){
        try{
            // Reads the ro.miui.ui.version.name system property through Build's non-public
            // getString by reflection; if the lookup fails, the catch leaves the WebView
            // unchanged.
            Method method = Build.class.getDeclaredMethod("getString", String.class);
            method.setAccessible(true);
            String miuiName = (String) method.invoke(null, "ro.miui.ui.version.name");
            List<String> deviceList = new ArrayList<>();
            deviceList.add("MI 8 UD");
            deviceList.add("MI 8");
            deviceList.add("MI 8 SE");
            // Software layers are used for MIUI V6, or for the listed models on Android 8.1.0
            // whatever their MIUI version.
            if ("V6".equals(miuiName) || (deviceList.contains(Build.MODEL) && "8.1.0".equals(Build.VERSION.RELEASE))){
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
