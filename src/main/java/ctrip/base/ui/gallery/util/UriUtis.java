/*
 * Classifies scanned QR codes into a UriType and opens them through ComponentApiProvideUtil,
 * logging every jump as a page view with its URL. Classification checks, in order: CRN URLs, the
 * ctrip scheme, a Base64 app_open_url parameter holding a ctrip scheme URL, and finally http or
 * https links with a host. Those links are split into internal and external by
 * StringUtil.isCtripURL.
 */
package ctrip.base.ui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;

public class UriUtis {
    private final static String TAG = UriUtis.class.getName();
    /**
     * The private constructor stops instantiation; every member is static.
     */
    private UriUtis() {
    }

    /**
     * Used by the dialog's jump button. CRN URLs and slash-prefixed paths go to openUrl, and
     * anything else opens in the H5 container.
     */
    public static void jump(Context context, String uriStr) {
        logUri(uriStr);
        if (CtripURLUtil.isCRNURL(uriStr) || uriStr.startsWith("/")) { // CRN或者以/开头的地址
            ComponentApiProvideUtil.openUrl(context,uriStr,null);
        } else { // 其他全部走h5
            ComponentApiProvideUtil.goToH5AdvContainer(context, uriStr, "", "", false);
        }
    }

    /**
     * 专门处理CRN地址跳转逻辑
     */
    public static void jump4CRN(Context context, String uriStr) {
        logUri(uriStr);
        ComponentApiProvideUtil.openUrl(context, uriStr, null);
    }

    public static void jump4SchemeCtrip(String uriStr) {
        logUri(uriStr);
        ComponentApiProvideUtil.isJumpByUrl(uriStr);
    }


    /**
     * scheme为http或https的跳转逻辑
     */
    public static void jump4SchemeHTTP(Activity context, String uriStr) {
        logUri(uriStr);
        if (CtripURLUtil.isCRNURL(uriStr)) {
            ComponentApiProvideUtil.openUrl(context, uriStr, null);
        } else {
            ComponentApiProvideUtil.goToH5AdvContainer(context, uriStr, "", "", false);

        }
    }

    /**
     * 打日志
     */
    private static void logUri(String uri) {
        HashMap<String, Object> logMap = new HashMap<>();
        logMap.put("url", uri);
        UBTLogUtil.logPageView("myctrip_qrcode_jump_page", logMap);
    }

    public enum UriType {
        INNER, // 携程协议格式
        INNER_HTTP, // 携程HTTP（带携程Host）
        EXTERNAL_HTTP, // HTTP（不带携程Host）
        ILLEGAL, // 非携程协议、非http的内容
        CRN,
    }

    /**
     * Anything that passes none of the checks is ILLEGAL, as is an empty code. For example, an
     * https link whose app_open_url decodes to a ctrip scheme URL is INNER even though it is http.
     * A parameter that cannot be decoded makes the whole code ILLEGAL.
     */
    public static UriType obtainUriTypeFromQrcode(String qrcode) {
        if (TextUtils.isEmpty(qrcode)) {
            return UriType.ILLEGAL;
        }

        //CRN
        if (CtripURLUtil.isCRNURL(qrcode)) {
            return UriType.CRN;
        }
        //内部url
        if (qrcode.startsWith("ctrip://")) {
            return UriType.INNER;
        }
        HashMap<String, String> map = CtripURLUtil.getValueMap(Uri.parse(qrcode));
        String baseStr = map.get("app_open_url");
        if (!TextUtils.isEmpty(baseStr)) {
            try {
                byte[] bs = Base64.decode(baseStr, Base64.DEFAULT);
                if (bs != null) {
                    String schemeStr = new String(bs, "UTF-8");
                    if (schemeStr.startsWith("ctrip://")) {
                        return UriType.INNER;
                    }
                }
            } catch (Throwable e) {
                return UriType.ILLEGAL;
            }
        }
        String lowerQrnCode = qrcode.toLowerCase();

        // HTTP URI必须要能截取到Host
        if (lowerQrnCode.startsWith("http://") || lowerQrnCode.startsWith("https://")) {
            String host = Uri.parse(lowerQrnCode).getHost();
            if (TextUtils.isEmpty(host)) {
                return UriType.ILLEGAL;
            }

            if (StringUtil.isCtripURL(lowerQrnCode)) { // 内部HTTP
                return UriType.INNER_HTTP;
            }

            return UriType.EXTERNAL_HTTP; // 其他外部HTTP
        }

        return UriType.ILLEGAL;
    }
}
