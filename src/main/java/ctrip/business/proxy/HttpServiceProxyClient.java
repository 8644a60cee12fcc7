/*
 * Decides for each request whether traffic should go over the SOTP connection instead of direct
 * HTTP, and then sends it. Three kinds of traffic can take this route: OkHttp resource loads, web
 * page ajax calls and web view resource loads. All three paths share the same decision state: two
 * switches, a list of policies, the last times direct HTTP succeeded or failed, and whether SOTP
 * last worked. Every proxied request goes through send, which makes the synchronous SOTP call and
 * turns its metadata and body into a ProxyResult. Each proxy object then repackages that result as
 * its own response type, and callers report direct results back so the fail and success times stay
 * current.
 */
package ctrip.business.proxy;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Sends HTTP requests of web pages, web views and resource loaders through the SOTP connection
 * (CtripAppHttpSotpManager) when direct HTTP fails while SOTP works, when the remote switches allow
 * it, or when a registered policy asks for a url.
 */
public class HttpServiceProxyClient {
    /**
     * Built once when the class loads. The three proxy objects below are instance fields, so they
     * all read this one instance's state.
     */
    private static final HttpServiceProxyClient INSTANCE = new HttpServiceProxyClient();
    /**
     * send uses this whenever the caller gives a timeout of zero or less. Resource and web view
     * loads always pass it.
     */
    private static final int PROXY_TIMEOUT = 15000;

    /**
     * Switch for OkHttp resource loads: when on, they are proxied while httpDownSotpUp holds.
     * Policies proxy a url whatever this switch says.
     */
    private volatile boolean resourceByProxy;
    /**
     * Same switch for web view loads, read by needProxyWebViewResourceRequest.
     */
    private volatile boolean requestByProxyInWebview;
    /**
     * Starts true, so before any SOTP report the fallback depends only on the HTTP times.
     */
    private volatile boolean sotpWorks = true;
    /**
     * Both times start at 0, so no fallback happens until a direct failure is recorded. They are
     * volatile so a write from one thread is seen by the threads that read them.
     */
    private volatile long lastHttpFailTime;
    private volatile long lastHttpSuccessTime;
    /**
     * Copy-on-write, so policyWants and the removal loop iterate a snapshot and never throw
     * ConcurrentModificationException while another thread adds or removes.
     */
    private final List<IBaseServiceProxyPolicy> policies = new CopyOnWriteArrayList<>();

    public static HttpServiceProxyClient getInstance() {
        return INSTANCE;
    }

    public void enableResourceByProxy(boolean enable) {
        resourceByProxy = enable;
    }

    public void enableSendRequestByProxyInWebview(boolean enable) {
        requestByProxyInWebview = enable;
    }

    /** Records whether the latest SOTP request reached the server. */
    public void markSotpRequestStatus(boolean success, long time) {
        // Only the latest outcome is kept: one failed SOTP request turns the fallback off until a
        // success is reported.
        sotpWorks = success;
    }

    /**
     * A null policy is ignored. The same policy or tag may be added more than once, and removal
     * drops every copy.
     */
    public void addBaseServiceProxyPolicy(IBaseServiceProxyPolicy policy) {
        if (policy != null) {
            policies.add(policy);
        }
    }

    /** Removes the policies with the same tag. */
    public void removeBaseServiceProxyPolicy(IBaseServiceProxyPolicy policy) {
        if (policy == null) {
            return;
        }
        // Iteration walks a snapshot, so removing inside the loop is allowed. TextUtils.equals
        // also makes two null tags match.
        for (IBaseServiceProxyPolicy p : policies) {
            if (TextUtils.equals(p.getServiceProxyPolicyTag(), policy.getServiceProxyPolicyTag())) {
                policies.remove(p);
            }
        }
    }

    private boolean policyWants(String url) {
        // The first policy that claims the url decides; the order in which they were registered
        // only changes how many are asked.
        for (IBaseServiceProxyPolicy p : policies) {
            if (p.shouldProxyServiceRequest(url)) {
                return true;
            }
        }
        return false;
    }

    /** Direct HTTP failed more recently than it worked, and SOTP works. */
    private boolean httpDownSotpUp() {
        // Example: a direct failure at 1000 after a success at 900 gives true, and a later success
        // at 1100 turns it back to false. Equal times give false.
        return sotpWorks && lastHttpFailTime > lastHttpSuccessTime;
    }

    private static boolean isHttpUrl(String url) {
        // Only absolute http and https urls qualify. Other schemes, and null, are never proxied.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public boolean needProxyWebViewResourceRequest(String url) {
        // A policy proxies the url even with the web view switch off; the switch only enables the
        // automatic fallback.
        return isHttpUrl(url) && (policyWants(url) || (requestByProxyInWebview && httpDownSotpUp()));
    }

    /** The absolute target of a redirect answer's Location header, or null when it has none. */
    public static String getRedirectLocationUrl(String url, Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        String location = null;
        // Header names are matched ignoring case. If several match, the last one in the map's
        // iteration order wins.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if ("location".equalsIgnoreCase(e.getKey())) {
                location = e.getValue();
            }
        }
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        if (isHttpUrl(location)) {
            return location;
        }
        try {
            // A relative target such as next.html is resolved by java.net.URL against the request
            // url. A malformed url or a scheme URL cannot handle gives null.
            return new java.net.URL(new java.net.URL(url), location).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** One request through the SOTP proxy: status, headers and body, or null when it failed. */
    private static ProxyResult send(String url, String method, Map<String, String> headers, byte[] body, int timeout) {
        // The headers go to the SOTP manager as a JSON object; a null map sends an empty one.
        JSONObject headerJson = new JSONObject();
        if (headers != null) {
            headerJson.putAll(headers);
        }
        // A zero or negative timeout is replaced by PROXY_TIMEOUT.
        CtripAppHttpSotpManager.HTTPToTcpResult result = CtripAppHttpSotpManager.sendAppHttpRequestForSOAV2Sync(url, method, headerJson,
                body, timeout > 0 ? timeout : PROXY_TIMEOUT, "proxy");
        // No result, or no response object, counts as a proxy failure, and every caller then
        // returns null.
        if (result == null || result.response == null) {
            return null;
        }
        ProxyResult proxyResult = new ProxyResult();
        // Response headers arrive inside the metadata JSON under "headers" and are read as
        // strings. Missing metadata or a missing headers object leaves the map empty.
        JSONObject meta = JSON.parseObject(result.response.metaData);
        JSONObject responseHeaders = meta == null ? null : meta.getJSONObject("headers");
        if (responseHeaders != null) {
            for (String key : responseHeaders.keySet()) {
                proxyResult.headers.put(key, responseHeaders.getString(key));
            }
        }
        // The status travels as a header under the key RESPONSE_STATUS names, so it also stays in
        // the headers map that callers hand on.
        String status = proxyResult.headers.get(CtripAppHttpSotpManager.RESPONSE_STATUS);
        try {
            proxyResult.statusCode = Integer.parseInt(status);
        } catch (Exception e) {
            // A missing or non-numeric status becomes 200, so an answer without a status is
            // treated as success.
            proxyResult.statusCode = 200;
        }
        // body is never null after this, which the new String and ByteArrayInputStream below rely
        // on.
        proxyResult.body = result.response.bodyData == null ? new byte[0] : result.response.bodyData.toByteArray();
        return proxyResult;
    }

    /**
     * Holds one proxied answer. headers keep the server's name casing, which is why contentType
     * looks up Content-Type ignoring case.
     */
    private static final class ProxyResult {
        int statusCode;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;

        String contentType() {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if ("content-type".equalsIgnoreCase(e.getKey())) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Each getter hands out the same object every time, and all three objects work on this
     * instance's state.
     */
    public IHttpResourceRequestProxy getHttpResourceRequestProxy() {
        return resourceProxy;
    }

    public IHybridAjaxRequestProxy getHybridAjaxRequestProxy() {
        return hybridProxy;
    }

    public IWebViewResourceRequestProxy getWebViewResourceRequestProxy() {
        return webViewProxy;
    }

    private final IHttpResourceRequestProxy resourceProxy = new IHttpResourceRequestProxy() {
        @Override
        public Response proxyResourceRequest(Request request, boolean isImage) {
            String url = request.url().toString();
            // The decision is made here. Returning null tells the caller the request was not
            // proxied, so it goes direct.
            boolean proxy = policyWants(url) || (resourceByProxy && httpDownSotpUp());
            if (!proxy) {
                return null;
            }
            byte[] body = null;
            // The request body is copied into memory. If writing it fails, the request is not
            // proxied at all rather than sent without its body.
            try {
                if (request.body() != null) {
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    body = buffer.readByteArray();
                }
            } catch (Exception e) {
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            // request.header returns one value per name, so repeated headers reach the proxy with
            // a single value.
            for (String name : request.headers().names()) {
                headers.put(name, request.header(name));
            }
            ProxyResult result = send(url, request.method(), headers, body, PROXY_TIMEOUT);
            if (result == null) {
                return null;
            }
            String type = result.contentType();
            // The rebuilt Response carries the original request, HTTP/1.1 and the message "proxy".
            // MediaType.parse gives null for an unparsable Content-Type, which yields a body
            // without a type.
            Response.Builder builder = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(result.statusCode).message("proxy")
                    .body(ResponseBody.create(type == null ? null : MediaType.parse(type), result.body));
            // builder.header replaces any earlier value, so each name appears once. The status
            // header from send is copied too.
            for (Map.Entry<String, String> e : result.headers.entrySet()) {
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
            return builder.build();
        }

        @Override
        public void markNoProxyHttpResourceResponse(String url, boolean post, boolean isImage, int statusCode, String statusMessage, long time) {
            // Example: 404 counts as success because the server answered, while 500, 503 or any
            // code under 200 counts as a failure. These times feed httpDownSotpUp.
            if (statusCode >= 200 && statusCode < 500) {
                lastHttpSuccessTime = time;
            } else {
                lastHttpFailTime = time;
            }
        }
    };

    private final IHybridAjaxRequestProxy hybridProxy = new IHybridAjaxRequestProxy() {
        @Override
        public CTHTTPResponse<String> proxyHybridAjaxRequest(String url, Map<String, String> header, String body, String method,
                                                             String contentType, int timeout) {
            // The map is copied so that adding Content-Type leaves the caller's map unchanged. A
            // non-empty contentType replaces an entry spelled exactly Content-Type.
            Map<String, String> headers = header == null ? new HashMap<String, String>() : new HashMap<>(header);
            if (!TextUtils.isEmpty(contentType)) {
                headers.put("Content-Type", contentType);
            }
            // No switch or policy check is made here. An empty method becomes GET, and the string
            // body is sent as UTF-8 bytes. The caller's timeout is passed through, so zero means
            // PROXY_TIMEOUT.
            ProxyResult result = send(url, TextUtils.isEmpty(method) ? "GET" : method, headers,
                    body == null ? null : body.getBytes(StandardCharsets.UTF_8), timeout);
            if (result == null) {
                return null;
            }
            CTHTTPResponse<String> response = new CTHTTPResponse<>();
            response.statusCode = result.statusCode;
            // The headers map is shared with the ProxyResult, not copied. The body is decoded as
            // UTF-8 whatever charset the answer names.
            response.headers = result.headers;
            response.originData = result.body;
            response.responseBean = new String(result.body, StandardCharsets.UTF_8);
            return response;
        }
    };

    private final IWebViewResourceRequestProxy webViewProxy = new IWebViewResourceRequestProxy() {
        @Override
        public WebResourceResponse proxyWebViewResourceRequest(String url, Map<String, String> headers, String method) {
            // No body is sent; the url, headers and method pass through as given.
            ProxyResult result = send(url, method, headers, null, PROXY_TIMEOUT);
            if (result == null) {
                return null;
            }
            String type = result.contentType();
            // Example: "text/html; charset=gbk" gives mime text/html and charset gbk. No
            // Content-Type gives text/html with UTF-8.
            String mime = type == null ? "text/html" : type.split(";")[0].trim();
            String charset = "UTF-8";
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
            }
            // A 3xx status returns null, just like a failure, so no redirect response is handed to
            // the web view.
            if (result.statusCode >= 300 && result.statusCode < 400) {
                return null;
            }
            // The reason phrase is always OK, even for 4xx and 5xx codes; only the status code
            // itself is passed on.
            String reason = "OK";
            return new WebResourceResponse(mime, charset, result.statusCode, reason, result.headers, new ByteArrayInputStream(result.body));
        }

        @Override
        public WebResourceResponse proxyWebViewRedirectRequest(String url, Map<String, String> headers, String method) {
            // Takes the same path as a first load, so a redirect target that itself answers 3xx
            // also returns null.
            return proxyWebViewResourceRequest(url, headers, method);
        }
    };
}
