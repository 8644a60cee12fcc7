/*
 * Gives the H5 container an answer for every business hook. Action hooks do nothing, lookups such
 * as the user id or the current activity give null, and every yes/no question gives false. Only
 * the user-agent app name and the init parameters carry real values, and both are delegated to a
 * V2 default config that is created with this object.
 */
package ctrip.android.view.h5;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.h5v2.HybridDefaultBusinessConfigV2;
import ctrip.android.view.hybrid3.view.Hybridv3Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Default business config of the first H5 container: every hook is a no-op or returns null, false
 * or a fixed value; the page's init parameters and the user-agent token are those of the v2
 * container's default config.
 */
public class HybridDefaultBusinessConfig implements HybridConfig.HybridBusinessConfig {

    /**
     * Created eagerly along with this object and read only by useragentAppName and
     * getHybridInitParams, so both return the same values as the V2 defaults.
     */
    private final HybridDefaultBusinessConfigV2 v2Defaults = new HybridDefaultBusinessConfigV2();

    public void checkToSetCookie() {
    }

    public void clearMessageBoxMsg() {
    }

    public void getMessageBoxMsgStatus(Context context, boolean userIsManual, HybridConfig.MessageBoxStatusCallback callback) {
    }

    public void downloadFile(String url, String filePath, String downloadId) {
    }

    public void commonShare(Activity activity, String jsonParam, String type, String channel, String signature) {
    }

    /**
     * Null for every job type, so a caller asking for any business job gets none.
     */
    public H5BusinessJob getBusinessJob(int businessJobType) {
        return null;
    }

    public String getUserId() {
        return null;
    }

    /**
     * Returns false without calling the handler, so it is neither proceeded nor cancelled here.
     */
    public boolean handleWebViewSSLError(SslErrorHandler handler, boolean needRedirect) {
        return false;
    }

    /**
     * Always false, so no UBT log is blocked, whatever its product name.
     */
    public boolean blockUBTLogByProductName(Map<String, ?> log) {
        return false;
    }

    public String useragentAppName() {
        return v2Defaults.useragentAppName();
    }

    public boolean isHomeCreated() {
        return false;
    }

    public String getExtSourceId() {
        return null;
    }

    public void putUserData(Context context, String key, String value) {
    }

    /**
     * Returns null rather than an empty map, so callers must expect null when no headers are
     * added.
     */
    public Map<String, String> getAdditionalHttpHeaders(String url) {
        return null;
    }

    /**
     * The callback is never invoked here.
     */
    public void openImageChooser(Activity activity, ValueCallback<Uri[]> callback) {
    }

    public Class getH5TestClazz() {
        return null;
    }

    /**
     * Delegates to the V2 default with the same context.
     */
    public JSONObject getHybridInitParams(Context context) {
        return v2Defaults.getHybridInitParams(context);
    }

    public boolean defaultHideNavBar() {
        return false;
    }

    public boolean isMemberLogin() {
        return false;
    }

    public boolean getEnableWebviewZoom() {
        return false;
    }

    /**
     * Adds nothing, so defaultPlugins holds only what the caller already put in it.
     */
    public void addPlugins(Object delegate, H5WebView webView, List<H5Plugin> defaultPlugins) {
    }

    /**
     * Leaves both the list and the map unchanged.
     */
    public void initHybridv3Plugins(ArrayList<H5Plugin> pluginList, Map<String, H5Plugin> allPlugin) {
    }

    /**
     * Like the call above, this changes neither the list nor the map for the given fragment.
     */
    public void initHybridv3ViewPlugins(Hybridv3Fragment fragment, ArrayList<H5Plugin> pluginList, Map<String, H5Plugin> allPlugin) {
    }

    public Activity getCurrentActivity() {
        return null;
    }

    public H5WebView.IH5WebViewClientListener getH5WebviewClientListener() {
        return null;
    }

    public H5Fragment.IH5FragmentWebChromeClientListener getH5FragmentChromeClientListener() {
        return null;
    }

    /**
     * Returns false without touching filePathCallback.
     */
    public boolean onShowFileChooser(H5Fragment fragment, WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }
}
