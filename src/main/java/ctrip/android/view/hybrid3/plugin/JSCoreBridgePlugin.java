/*
 * Routes calls from JavaScript to native H5Plugin methods by reflection and sends their results
 * back to the active JS core. The singleton fills a plugin list and a name-keyed plugin map from
 * the business config when it is built, and initViewPlugin lets the config add a fragment's view
 * plugins to the same collections. hybridBridge dispatches each call to the plugin stored under
 * the module name plus "_a". execuBridgeCallbackJS later queues the reply on the JSCoreWorker
 * thread, where it is matched to a stored callback id and sent through Hybridv3Manager.
 */
package ctrip.android.view.hybrid3.plugin;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.view.Hybridv3Fragment;
import ctrip.android.view.hybrid3.view.Hybridv3WebView;
import ctrip.foundation.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSCoreBridgePlugin is bridge instance
 * callback js and so on
 *
 */
public class JSCoreBridgePlugin {
    private static final String tag = "CtripHybrid3-JSCoreBridgePlugin";
    private ArrayList<H5Plugin> pluginList = new ArrayList<H5Plugin>();
    private Map<String, H5Plugin> allPlugin = new HashMap<String,H5Plugin>();

    public JSCoreBridgePlugin() {
        hybridBridgePluginInit();
    }

    public static JSCoreBridgePlugin getInstance() {
        return JSCoreBridgePluginHolder.INSTANCE;
    }

    /**
     * config bridge plugin dynamic
     */
    public void hybridBridgePluginInit() {
        HybridConfig.getHybridBusinessConfig().initHybridv3Plugins(pluginList, allPlugin);
    }

    /**
     * config view bridge plugin dynamic
     *
     * @param mFragment hosting fragment
     */
    public void initViewPlugin(Hybridv3Fragment mFragment) {
        // Passes this instance's own collections, so view plugins are added next to the ones from
        // hybridBridgePluginInit.
        HybridConfig.getHybridBusinessConfig().initHybridv3ViewPlugins(mFragment, this.pluginList, this.allPlugin);
    }

    /**
     * Every non-null plugin in the map gets the attached view and web view; an empty map does
     * nothing.
     */
    public void addPluginAttachedView(Object attachView, Hybridv3WebView webView) {
        if (!allPlugin.isEmpty()) {
            Iterator<H5Plugin> iter = allPlugin.values().iterator();
            while (iter.hasNext()) {
                H5Plugin tmpPlugin = iter.next();
                if (tmpPlugin != null) {
                    tmpPlugin.setHybridv3AttachedView(attachView, webView);
                }
            }
        }
    }


    @SuppressLint("NewApi")
    public void hybridBridge(String moduleName, String nativeApiJSName, String nativeName,
                             String params) {
        // A null module name or one of one character or fewer is ignored.
        if (allPlugin == null || moduleName == null || moduleName.length() <= 1) {
            return;
        }
        // Module "User" uses key "User_a"; with no plugin under that key the call is dropped
        // without a log.
        H5Plugin pluginA = allPlugin.get(moduleName + "_a");
        if (pluginA != null) {

            Class<?> Plugin = pluginA.getClass();

            try {
                // getDeclaredMethod finds only methods declared on the plugin's own class, not
                // inherited ones, and the method must take exactly one String, for example
                // getLogin(String) for nativeApiJSName "getLogin".
                Method m = Plugin.getDeclaredMethod(nativeApiJSName,

                        String.class);
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.invoke(pluginA, params);
                    Hybridv3LogUtils.log(tag, "exec bridge module method, " + nativeApiJSName);
                } else {
                    Hybridv3LogUtils.log(tag, "nativeApiName is:" + nativeApiJSName + " not hava JavascriptInterface annotation. moduleName is:" + moduleName);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Hybridv3LogUtils.log(tag, "NoSuchMethodException");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Hybridv3LogUtils.log(tag, "IllegalAccessException");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Hybridv3LogUtils.log(tag, "InvocationTargetException");
            } catch (Exception e) {
                e.printStackTrace();
                Hybridv3LogUtils.log(tag, "Exception...");
            }
        }
    }


    public static void execuBridgeCallbackJS(String tagName, Object dataStr,
                                             String webViewGuid) {
        execuBridgeCallbackJS(tagName, null, dataStr, webViewGuid);
    }


    /**
     * Callback native method to js.
     *
     * @param tagName    native method name
     * @param errorCode  error code string
     * @param dataObj    result object (JSONObject )
     * @param webViewGuid web page guid
     */
    public static void execuBridgeCallbackJS(final String tagName, final String errorCode,
                                             final Object dataObj, final String webViewGuid) {
        // Always queued on the JSCoreWorker thread, whatever getUsingJSCoreWorker says, so this
        // returns before the reply is sent.
        JSCoreWorker.getInstance().work(new Runnable() {
            @Override
            public void run() {
                jscoreExecuBridgeCallbackJS(tagName, errorCode, dataObj, webViewGuid);
            }
        });

    }

    private static void jscoreExecuBridgeCallbackJS(final String tagName, final String errorCode,
                                                    final Object dataObj, final String webViewGuid) {
        // The key joins tag name and page guid with an underscore: tag "getLogin" on page "abc"
        // looks up "getLogin_abc".
        String callbackID = JSCorePlugin.getInstance().getCallbackIDByTagName(
                tagName + "_" + webViewGuid);
        Hybridv3LogUtils.log(tag, "execuBridgeCallbackJS get callbackid is:" + callbackID
                + ";tagName is:" + tagName);
        // An empty string or the text "null" means no callback is registered, so nothing is sent.
        if ("".equals(callbackID) || "null".equals(callbackID)) {
            return;
        }
        try {

            // The result is {"tagname": tag, "param": data, "error_code": code}, where param is
            // left out for null data and error_code for a null or empty code.
            JSONObject jsonResultObj = new JSONObject();
            jsonResultObj.put("tagname", tagName);
            if (dataObj != null) {
                jsonResultObj.put("param", dataObj);
            }
            if (!StringUtil.emptyOrNull(errorCode)) {
                jsonResultObj.put("error_code", errorCode);
            }

            // The active core is read when the task runs, not when it was queued; with none active
            // the reply is logged and dropped.
            JSCore activeJSCore = JSCoreHelper.getInstance().getActiveJSCore();
            if (activeJSCore != null) {
                Hybridv3Manager
                        .getInstance()
                        .sendToDebugIDE(activeJSCore, "__bridgeCall__callback", callbackID,
                                jsonResultObj);
            } else {
                Hybridv3LogUtils.log(tag, "execuJSVarJSCore error.... JSCore is null....");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, "jscoreExecuBridgeCallbackJS exceptioin error...");
        }
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialisation makes that
     * happen only once.
     */
    private static class JSCoreBridgePluginHolder {
        private static JSCoreBridgePlugin INSTANCE = new JSCoreBridgePlugin();
    }

}
