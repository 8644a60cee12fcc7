/*
 * Holds the outcome of one native page prefetch: the WebResourceResponse to hand to the web view,
 * whether the HTML matched the SSR pattern, the elapsed time as a string, and the request and
 * response URLs.
 */
package ctrip.android.view.h5v2.basepage;

import android.webkit.WebResourceResponse;

/**
 * 基础页访问结果包装类
 */
public class WebResource {

    private boolean isSSR; //Response是否SSR
    private String TTFB; //Time to first Bytes
    private WebResourceResponse webResourceResponse; //WebView返回给Native Webview core的WebResourceResponse对象
    private String resUrl; //已经创建的WebResourceResponse对应的URL
    private String reqUrl; // native 请求时的url

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public boolean isSslPinVerifyFail() {
        return sslPinVerifyFail;
    }

    public void setSslPinVerifyFail(boolean sslPinVerifyFail) {
        this.sslPinVerifyFail = sslPinVerifyFail;
    }

    /**
     * Set only on the marker CacheManager stores under a host after an SSL pinning failure. Such a
     * marker has no response, a TTFB of 0, and the host as both URLs.
     */
    private boolean sslPinVerifyFail = false;//如果包装对象为对应主站域名的，标记是否验证失败。

    /**
     * Fields are stored as given with no checks, so webResourceResponse may be null, as it is for
     * the pinning marker.
     */
    public WebResource(boolean isSSR, String TTFB, WebResourceResponse webResourceResponse, String resUrl, String reqUrl) {
        this.isSSR = isSSR;
        this.TTFB = TTFB;
        this.webResourceResponse = webResourceResponse;
        this.resUrl = resUrl;
        this.reqUrl = reqUrl;
    }

    public boolean isSSR() {
        return isSSR;
    }

    public void setSSR(boolean SSR) {
        isSSR = SSR;
    }

    public String getTTFB() {
        return TTFB;
    }

    public void setTTFB(String TTFB) {
        this.TTFB = TTFB;
    }

    public WebResourceResponse getWebResourceResponse() {
        return webResourceResponse;
    }

    public void setWebResourceResponse(WebResourceResponse webResourceResponse) {
        this.webResourceResponse = webResourceResponse;
    }
}
