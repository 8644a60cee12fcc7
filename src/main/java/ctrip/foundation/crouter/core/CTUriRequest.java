/*
 * Carries one routing request; the constructor is private, so requests come only from Builder.
 * Builder writes straight into a single request instance, so build returns that same object and
 * later Builder calls still change it.
 */
package ctrip.foundation.crouter.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * 一次路由请求：上下文、地址和参数
 */
public class CTUriRequest {

    private Context context;
    private String url;
    private CTUriRequestParams params;
    /**
     * True by default; within this class only copy changes it, taking the source's value.
     */
    private boolean urlMappingEnable = true;

    private CTUriRequest() {
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CTUriRequestParams getParams() {
        return params;
    }

    public boolean isUriEmpty() {
        return TextUtils.isEmpty(url);
    }

    /**
     * 分发前是否做URL映射
     */
    public boolean isUrlMappingEnable() {
        return urlMappingEnable;
    }

    public static class Builder {
        private final CTUriRequest request = new CTUriRequest();

        public Builder context(Context context) {
            request.context = context;
            return this;
        }

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder params(CTUriRequestParams params) {
            request.params = params;
            return this;
        }

        public CTUriRequest build() {
            // Built requests never have null params: an empty CTUriRequestParams stands in when
            // none were set.
            if (request.params == null) {
                request.params = new CTUriRequestParams();
            }
            return request;
        }

        /**
         * 复制一个新的请求
         */
        public CTUriRequest copy(CTUriRequest source) {
            request.urlMappingEnable = source.urlMappingEnable;
            // The params object is shared with the source, not duplicated, so a change to one
            // request's params shows in the other.
            return context(source.context).url(source.url).params(source.params).build();
        }
    }
}
