/*
 * Base for route handlers; handleUri returns true once it has consumed the request.
 */
package ctrip.foundation.crouter.core;

import androidx.annotation.NonNull;

/**
 * 路由处理器：能处理请求时返回true，否则交给下一个处理器
 */
public abstract class CtripUriHandler {

    protected abstract boolean handleUri(@NonNull CTUriRequest request);
}
