package android.bookingcar.ctrip.driver.foundation;

import android.app.Activity;
import android.bookingcar.ctrip.driver.foundation.schema.CtripSchemaURL;
import android.bookingcar.ctrip.driver.foundation.schema.IntentHandlerUtil;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class IntentUriHandlerActivity extends CtripBaseActivity {
    private static final String TAG = "IntentUriActivity";

    /**
     * Scans the still-encoded query for the first pair whose name equals the encoded key and
     * returns its raw, undecoded value. It returns an empty string for a key with no '=', and null
     * when the key is absent or there is no query. Example: for a=1&url=abc&x, key url gives "abc"
     * and key x gives "".
     */
    private static String getQueryParameter(String key, Uri uri) {
        String queryString = uri.getEncodedQuery();
        if (queryString == null) {
            return null;
        } else {
            String keyPmeco = Uri.encode(key, (String)null);
            int length = queryString.length();
            int start = 0;

            do {
                // 38 and 61 are the character codes of '&' and '='.
                int nextAmpersand = queryString.indexOf(38, start);
                int end = nextAmpersand != -1 ? nextAmpersand : length;
                int separator = queryString.indexOf(61, start);
                // An '=' found past the current pair's end belongs to a later pair, so the whole
                // segment is taken as the name.
                if (separator > end || separator == -1) {
                    separator = end;
                }

                // The length check stops a key that is only a prefix of the name, such as url
                // against urls, from matching.
                if (separator - start == keyPmeco.length() && queryString.regionMatches(start, keyPmeco, 0, keyPmeco.length())) {
                    return separator == end ? "" : queryString.substring(separator + 1, end);
                }

                if (nextAmpersand == -1) {
                    return null;
                }

                start = nextAmpersand + 1;
            } while(true);
        }
    }

    /**
     * Returns true for a non-null uri and activity unless the url parameter fails Base64 or UTF-8
     * decoding, or a digit-only type falls outside 1 to 5. A missing url or type, or a type
     * containing non-digits, still yields true.
     */
    private static boolean openCtripEncodedUri(Uri uri, Activity con) {
        boolean ret = false;
        if (uri != null && con != null) {
            ret = true;
            // When logging is enabled and the app is not both in production and the MCD package,
            // parameters joined by '+' are rewritten to '&' so the lookups below can find them.
            // This happens only if "+type" appears after index 0.
            if (LogUtil.xlgEnabled() && (!Env.isProductEnv() || !ctrip.android.basebusiness.env.Package.isMCDPackage())) {
                String uriStr = uri.toString();
                if (!TextUtils.isEmpty(uriStr) && uriStr.indexOf("+type") > 0) {
                    uriStr = uriStr.replace("+url=", "&url=");
                    uriStr = uriStr.replace("+type=", "&type=");
                    uriStr = uriStr.replace("+needguid=", "&needguid=");
                    uriStr = uriStr.replace("+GUID=", "&GUID=");
                    uri = Uri.parse(uriStr);
                }
            }

            Pair<String, String> result3 = null;
            String uu = getQueryParameter("url", uri);
            String tt = getQueryParameter("type", uri);
            if (!TextUtils.isEmpty(uu) && !TextUtils.isEmpty(tt)) {
                try {
                    // Malformed Base64 throws here, and the catch turns that into a false result.
                    byte[] base64Val = Base64.decode(uu, Base64.DEFAULT);
                    if (base64Val != null) {
                        String uuu = new String(base64Val, "UTF-8");
                        result3 = new Pair<>(uuu, tt);
                    }
                } catch (Throwable e) {
                    ret = false;
                }
            }

            if (result3 != null) {
                String linkURL = result3.first;
                String type = result3.second;
                // Only an all-digit type is range checked: type=3 passes, while type=9 or
                // type=99999999999 makes the result false.
                if (TextUtils.isDigitsOnly(type)) {
                    String finalUrl = "final url : " + linkURL;
                    finalUrl = "type : " + type;
                    // A digit string too long for int makes parseInt throw; it is treated as a
                    // type outside the accepted range.
                    int typeNum;
                    try {
                        typeNum = Integer.parseInt(type);
                    } catch (NumberFormatException e) {
                        typeNum = 0;
                    }
                    if (typeNum != 1 && typeNum != 2 && typeNum != 3 && typeNum != 4 && typeNum != 5) {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
        } else {
            Uri uri = intent.getData();
            if (uri == null) {
                this.finish();
            } else {
                String logstr = "IntentUriHandlerActivity catch url = " + uri.toString();
                // The parsed parameter map also gets the full URI string under adUrl.
                HashMap<String, String> values = CtripURLUtil.getValueMap(uri);
                boolean canHandleUri = false;
                String url = uri.toString();
                String protocol = uri.getScheme();
                String loacal = uri.getHost();
                values.put("adUrl", url);
                // CRN URLs are checked first, before any scheme or host test.
                if (CtripURLUtil.isCRNURL(url)) {
                    Bus.callData(this, "reactnative/START_CRN_CONTAINER", new Object[]{url});
                } else if ("czuchebao".equals(protocol) && "wireless".equals(loacal)) {
                    if (url.contains("+")) {
                        url = url.replaceAll("\\+", "&");
                    }
                    uri = Uri.parse(url);
                    CtripURLUtil.getValueMap(uri).put("adUrl", url);

                    CtripSchemaURL schemaURL = new CtripSchemaURL(uri);
                    String jumpType = schemaURL.getMappedPageName();
                    String jumpUrl = schemaURL.getUrl();
                    // Routing goes on only when the schema gives both a target url and a mapped
                    // page name.
                    if (!StringUtil.emptyOrNull(jumpUrl) && !StringUtil.emptyOrNull(jumpType)) {
                        LogUtil.e("jump url==" + jumpUrl);
                        if ("h5".equalsIgnoreCase(jumpType)) {
                            // Because of the short-circuit, IntentHandlerUtil.handleIntent runs
                            // only when openCtripEncodedUri returns true.
                            canHandleUri = openCtripEncodedUri(uri, this) && IntentHandlerUtil.handleIntent(this, new Intent(Intent.ACTION_VIEW, uri), false);
                        }
                    }
                } else if (!url.toLowerCase().startsWith("ctrip://") && !url.toLowerCase().startsWith("http")) {
                    if (!url.toLowerCase().startsWith("/")) {
                    }
                }

                String finalstr = "canHandleURL :" + canHandleUri;
                // The activity finishes whatever the routing outcome.
                this.finish();
            }
        }
    }
}
