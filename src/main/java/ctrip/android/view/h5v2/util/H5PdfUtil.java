/*
 * Helpers for showing PDFs through a web viewer page. genPDFRequestUrl wraps a PDF address into
 * the viewer URL for the current environment. Once that viewer page is loaded, alertPDFPageError
 * injects a script that watches for the viewer's error message and reports the fragment's real PDF
 * URL to native code.
 */
package ctrip.android.view.h5v2.util;

import android.webkit.WebView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.view.H5BaseWebView;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class H5PdfUtil {
    public static void alertPDFPageError(WebView webView, String url, WeakReference<H5Fragment> h5Fragment) {
        try {
            // Runs only for an http(s) viewer page whose fragment has a real PDF URL. A cleared
            // WeakReference, or a WebView that is not an H5WebView, throws and ends in the catch
            // below.
            if (!StringUtil.emptyOrNull(url)
                    && (url.toLowerCase().startsWith("http")
                    && url.contains("/CtripAppPDFWebApp/web/viewer")
                    && !StringUtil.emptyOrNull(h5Fragment.get().getRealPDFUrl()))) {
                H5BaseWebView h5webView = (H5WebView) webView;
                // The script polls every 500 ms. On the viewer's error text it calls the
                // Util.catchPDFError native handler once. It stops after 10 s or once the viewer
                // element has children. JSONObject.quote escapes the PDF URL into a JavaScript
                // string literal.
                String jsFunction = "function catchPDFError() {" +
                        "var startTime = new Date().getTime();" +
                        "var pdfurl = " + JSONObject.quote(h5Fragment.get().getRealPDFUrl()) + ";" +
                        "var checkPDFError = setInterval(function(){" +
                        "try{ " +
                        "var error = document.getElementById('errorMessage'); " +
                        "var errorInfo=''; if(error){" +
                        "errorInfo = error.innerHTML}" +
                        " if(errorInfo.indexOf('PDF 时发生错误') !== -1){" +
                        "var params = {'url':pdfurl};" +
                        "Internal.callNative('Util', 'catchPDFError', params, 'catch_PDF_Error');" +
                        "clearInterval(checkPDFError);return;" +
                        "}" +
                        "var nodes = document.getElementById('viewer').childNodes;" +
                        "if(new Date().getTime() - startTime > 10000 || (nodes && nodes.length>0)){" +
                        "clearInterval(checkPDFError);return;" +
                        "}" +
                        "}catch(e){" +
                        "console.log('alertPDFPageError error:' + e);" +
                        "if(new Date().getTime() - startTime > 10000){" +
                        "clearInterval(checkPDFError);return;" +
                        "}" +
                        "}" +
                        "}, 500);};catchPDFError()";

                // The result is only logged; the report itself goes through the native call inside
                // the script.
                h5webView.getLoadJsHolder().asyncExcuteJS(jsFunction, new JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String json) {
                        LogUtil.e("alertPDFPageError:" + json);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(H5Fragment.TAG, "alertPDFPageError error.");
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string on failure, e.g. a null url throws on startsWith and is caught. The
     * PDF address is inserted unencoded. Non-https addresses get an http viewer with
     * disable_redirect_https=1 appended after the file value.
     */
    public static String genPDFRequestUrl(String url) {
        String requestUrl = "";
        try {
            String host = Env.isFAT() ? "m.fws.qa.internal.example" : Env.isUAT() ? "m.uat.qa.internal.example" : "m.travel.example";
            if (url.startsWith("https")) {
                requestUrl = String.format("https://%s/CtripAppPDFWebApp/web/viewer.html?file=%s", host, url);
            } else {
                requestUrl = String.format("http://%s/CtripAppPDFWebApp/web/viewer.html?file=%s?disable_redirect_https=1", host, url);
            }
            LogUtil.d("H5Fragment", "genPDFRequestUrl url is:" + requestUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestUrl;
    }
}
