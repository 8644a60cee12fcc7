/*
 * Handles WebView callbacks for one hybrid page and passes their effects to the hosting fragment,
 * activity and H5WebView. The activity and fragment are held weakly, so each callback re-reads
 * them and returns early once either is gone. onPageStarted clears the error code and finished
 * flag, onReceivedError records the code and shows the fail view, and onPageFinished marks the
 * page finished and schedules a possible loading-view hide. shouldInterceptRequest serves cached
 * main-frame HTML and webx local files. onReceivedSslError asks once per host whether to trust a
 * certificate and keeps the answer in shared preferences.
 */
package ctrip.android.view.h5v2.view.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ctrip.apm.uiwatch.Watch;

import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.basepage.CacheManager;
import ctrip.android.view.h5v2.basepage.WebResource;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.debug.H5DebugTool;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.invoke.H5JsInvoke;
import ctrip.android.view.h5v2.performance.H5PerforManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.android.view.h5v2.util.H5PdfUtil;
import ctrip.android.view.h5v2.util.H5Tools;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 所有的关于webView的事件监听器实现
 *
 */
public class ImplH5WebViewEventListener extends H5WebViewClientListener {
    private WeakReference<Activity> mActivityWeakReference = null;
    private WeakReference<H5Fragment> mFragmentWeakReference = null;
    private H5WebView mWebView;
    /**
     * Set by onPageFinished and cleared by onPageStarted; shouldOverrideUrlLoading finishes the
     * activity only while it is false.
     */
    protected boolean isPageFinish = false;
    /**
     * Last error code from onReceivedError, or 0; both onPageStarted and onPageFinished reset it,
     * so getNetErrorCode reads non-zero only until the next start or finish.
     */
    private int netErrorCode = 0;

    /**
     * URLs already passed to doUIWatchCheck; the shown code only adds to it and never clears it.
     */
    private List<String> urlList = new ArrayList<>();

    public ImplH5WebViewEventListener(Activity activity, H5Fragment fragment, H5WebView webView) {
        mActivityWeakReference = new WeakReference<>(activity);
        mFragmentWeakReference = new WeakReference<>(fragment);
        mWebView = webView;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new load starts from a clean state, so an error or finish from the previous page does
        // not leak into this one.
        netErrorCode = 0;
        isPageFinish = false;
        LogUtil.d("WW", "onPageStarteiew");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.d("ZZ", "onReceivedError url = " + failingUrl);
        H5ConsoleUtils.sendConsoleLog("加载失败 :" + failingUrl + "\n原因 :" + description);
        netErrorCode = errorCode;
        H5Fragment fragment = mFragmentWeakReference.get();
        // Once the fragment is gone the code is still recorded above, but no fail view is shown.
        if (null == fragment) return;
        fragment.hideLoadingView();
        fragment.showLoadFailViewWithCode(errorCode);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("ZZ", "shouldOverrideUrlLoading");
        WebView.HitTestResult hitTestResult;
        // A cached http(s) page is reloaded in this same view and true is returned so the default
        // navigation does not also run; the main-frame request then reaches
        // shouldInterceptRequest, which can answer from the cache.
        if (url.startsWith("http") && CacheManager.getInstance().hasHTMLCache(url)) {
            view.loadUrl(url);
            return true;
        } else if (HybridConfigV2.getHybridUrlConfig().jumpByUrl(url)) {
            // UNKNOWN_TYPE means the navigation did not come from a tapped link or image; either
            // way this branch returns true, so the WebView never loads the URL itself.
            hitTestResult = view.getHitTestResult();
            if (null != hitTestResult && hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                // 如果是android端h5页面发起的跳转，并且之前没有finish过，那么就直接finish掉
                Activity activity = mActivityWeakReference.get();
                if (null != activity && !isPageFinish) {
                    activity.finish();
                }
            }

            return true;
        } else {
            H5Fragment fragment = mFragmentWeakReference.get();
            if (null == fragment) return false;

            // The fragment's own listener gets first refusal; H5Tools decides the remaining URLs,
            // and false lets the WebView load normally.
            if (null != fragment.getH5WebViewClientListener() && fragment.getH5WebViewClientListener().shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            Activity activity = mActivityWeakReference.get();
            if (null == activity) return false;

            return H5Tools.shouldOverrideUrlLoadingForSubClass(url, activity);
        }
    }


    /**
     * Evaluates "(window.Lizard!=undefined)" in the page; Boolean.parseBoolean accepts only "true"
     * (any case), so "false", "null" or a null result all schedule a loading-view hide 3000 ms
     * later.
     */
    private void autoHideLoadingPageIfNeed() {
        // 页面不支持Lizard时，三秒后自动去掉loading 页面
        if (mWebView == null) {
            return;
        }
        final JavaScriptExecuteResultListener resultListener = new JavaScriptExecuteResultListener() {
            @Override
            public void onResult(final String retString) {
                Activity activity = mActivityWeakReference.get();
                if (null == activity) {
                    return;
                }

                H5Fragment fragment = mFragmentWeakReference.get();
                if (null == fragment) return;
                // No delayed hide is scheduled if the activity or fragment was collected before
                // the script result arrived.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Boolean.parseBoolean(retString)) {
                            // 三秒后自动去掉loading 页面
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-read after the 3 s delay because the fragment may have
                                    // been destroyed in the meantime.
                                    H5Fragment fragment = mFragmentWeakReference.get();
                                    if(fragment == null) return;
                                    fragment.hideLoadingView();
                                    UBTLogUtil.logMetric("o_force_hide_loading_view", 0, null);
                                }
                            }, 3000);
                        }
                        LogUtil.d("js check", "end checkLizardIsSupported: " + retString);
                    }
                });
            }
        };

        LogUtil.d("js check", "Start checkLizardIsSupported: " + mFragmentWeakReference.get().getLoadURL());
        mWebView.getLoadJsHolder().asyncExcuteJS("(window.Lizard!=undefined)", resultListener);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d("ZZ", "onPageFinished");
        H5Fragment fragment = mFragmentWeakReference.get();
        if (null == fragment) return;
        // The performance trace and subclass hook run before the flags are updated, so they still
        // see isPageFinish as false.
        H5JsInvoke.invokePerforManceTrace(mWebView, mFragmentWeakReference, 1);
        fragment.onPageFinishedForSubClass(view, url);
        autoHideLoadingPageIfNeed();
        netErrorCode = 0;
        isPageFinish = true;
        //如果页面支持返回，就使用关闭按钮替代返回按钮
        if (view.canGoBack() && !(url.startsWith("file:///") || StringUtil.isCtripURL(url))) {
            if (null != mWebView.getNavEventListener()) {
                mWebView.getNavEventListener().setLeftBtnToClose();
            }
        }
        //是否需要注入本地js点
        H5JsInvoke.isNeedinjectJSFile(mWebView, url, mFragmentWeakReference);

        H5DebugTool.injectCqpoint(mWebView);

        // Runs last, after the JS injection and debug hooks above.
        H5PdfUtil.alertPDFPageError(mWebView, url, mFragmentWeakReference);
    }


    @Override
    public void onPageCommitVisible(WebView view, String url) {

    }

    //处理基础页面缓存和 webx:// 本地资源
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        //请求地址是基础页面
        if (request.isForMainFrame() && request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
            WebResource webResource = CacheManager.getInstance().getBasePageHTMLResource(request.getUrl().toString());
            //拦截SSL验证失败的请求
            if (webResource != null && webResource.isSslPinVerifyFail()) {
                // A pin-verification failure is answered with an empty body and status 400 instead
                // of letting the request reach the network.
                WebResourceResponse webResourceResponse502 = new WebResourceResponse("text/html", "utf-8", null);
                webResourceResponse502.setStatusCodeAndReasonPhrase(400, "Pin verification failed");
                return webResourceResponse502;
            } else if (webResource != null) {
                if (null != webResource.getWebResourceResponse()) {
                    //请求url和普通的一样，就直接返回，否则返回空，走普通流程
                    Activity activity = mActivityWeakReference.get();
                    if (null == activity) return null;
                    H5Fragment fragment = mFragmentWeakReference.get();
                    if (null == fragment) return null;

                    // These metrics are attached to the activity's Watch entry even when the URL
                    // check below fails and null is returned.
                    Map<String, String> params = new HashMap<>();
                    params.put("SSR", webResource.isSSR() ? "true" : "false");
                    params.put("cachedInstance", mWebView.isCached ? "true" : "false");
                    params.put("TTFB", webResource.getTTFB());
                    Watch.getInstance().getEntry(activity.hashCode()).setExtParams(params);

                    // Only an exact string match serves the cache; a URL differing by, say, a
                    // query parameter returns null and loads from the network.
                    if (request.getUrl().toString().equals(webResource.getResUrl()))
                        return webResource.getWebResourceResponse();
                }
                return null;
            } else {
                return null;
            }
        }

        //记录 css js 的加载开始时间
        if (request.getUrl().toString().endsWith(".css") || request.getUrl().toString().endsWith(".js")) {
            H5PerforManager.instance().addStartMap(request.getUrl().toString(), System.currentTimeMillis());
        }

        //追踪废弃接口的调用
        if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
            if (mWebView != null) {
                H5Fragment fragment = mFragmentWeakReference.get();
                if (null != fragment) {
                    // Compares the sub-resource URL with the page's load URL; skipped when the
                    // view or fragment is gone.
                    DepercatedApiTraceUtil.devJsTrace(request.getUrl().toString(), fragment.getLoadURL());
                }
            }
        }


        WebResourceResponse webResourceResponse = interWebResource(request);
        if (null != webResourceResponse) {
            return webResourceResponse;
        }
        return null;
    }


    @Nullable
    private WebResourceResponse interWebResource(WebResourceRequest request) {
        if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
            //拦截本地资源信息
            if (request.getUrl().toString().startsWith("webx://local_resource")) {
                String url = request.getUrl().toString();
                url = url.replaceFirst("webx://local_resource", "");
                File file = new File(url);
                if (file.exists()) {
                    try {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String extensionName = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = mime.getMimeTypeFromExtension(extensionName);
                        // The stream is handed to WebResourceResponse and not closed here, since
                        // the WebView reads it after this method returns.
                        FileInputStream inputStream = new FileInputStream(file);
                        WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", inputStream);
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        return null;
    }

    @Override
    public boolean onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
        // Custom handling runs only while this log switch is on; otherwise, and for empty or
        // non-https URLs, false is returned without touching the handler.
        if (LogUtil.xlgEnabled()) {
            String url = error.getUrl();
            if (!StringUtil.isEmpty(url) && url.startsWith("https://")) {
                String host = "";
                try {
                    host = new URI(url).getHost();
                } catch (Exception e) {
                    LogUtil.d(H5Fragment.TAG, "uri get host error");
                }

                LogUtil.d(H5Fragment.TAG, "host=" + host);

                // A URL that fails to parse leaves host empty and ends here.
                if (StringUtil.isEmpty(host)) {
                    return false;
                }

                Activity activity = mActivityWeakReference.get();
                if (null == activity) return false;

                H5Fragment fragment = mFragmentWeakReference.get();
                if (null == fragment) return false;

                String key = host;
                // The key is the bare host string, so once true is stored every later error for
                // that host proceeds without a prompt.
                boolean hasShow = SharedPreferenceUtil.getBoolean(key, false);
                if (!hasShow) {
                    // 对于内部域名, 弹对话框提示用户去安装或信任证书
                    if (host.contains("ctripcorp")) {
                        H5DebugTool.showInstallCerDialog(host, fragment, activity);
                        return false;
                    } else {
                        final String sslHost = host;
                        // The user's choice is stored per host: "continue" proceeds and stores
                        // true, "cancel" cancels and stores false.
                        HybridConfigV2.getHybridViewConfig()
                                .showDialog(fragment,
                                        "SSLDialog",
                                        "当前网站的证书来自不可信任的授权中心，是否信任并继续访问？",
                                        "继续访问",
                                        "取消",
                                        new HybridConfigV2.DialogClickListener() {
                                            @Override
                                            public void onNegative() {
                                                handler.cancel();
                                                SharedPreferenceUtil.putBoolean(sslHost, false);
                                            }

                                            @Override
                                            public void onPositive() {
                                                handler.proceed();
                                                SharedPreferenceUtil.putBoolean(sslHost, true);
                                            }
                                        });

                        // Written right after the dialog is shown, before the user answers, so
                        // another error for the host while it is open proceeds directly; a later
                        // cancel overwrites it with false and brings the prompt back.
                        SharedPreferenceUtil.putBoolean(host, true);
                        return true;
                    }
                } else {
                    // A stored true skips the dialog entirely.
                    handler.proceed();
                    return true;
                }
            }
        }

        return false;
    }

    public int getNetErrorCode() {
        return netErrorCode;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        H5Fragment fragment = mFragmentWeakReference.get();
        if (null == fragment) return;
        // doUIWatchCheck runs once per distinct URL for this listener's lifetime; reloads and
        // returns to a seen URL skip it.
        if (urlList == null || !urlList.contains(url)) {
            fragment.doUIWatchCheck();
            urlList.add(url);
        }

    }

}
