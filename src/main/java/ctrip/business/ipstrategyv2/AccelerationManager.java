/*
 * Looks up a per-host acceleration value in the SOTP switch provider's map and pairs it with the
 * host.
 */
package ctrip.business.ipstrategyv2;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import ctrip.business.comm.CommConfig;

import java.util.Map;

/**
 * The acceleration route of a request: the remote config's "acceleInfo" maps a host to the value
 * sent as the x-via extension.
 */
public class AccelerationManager {

    /** (host, via) for the url's host when the config names it, else null. */
    public static Pair<String, String> getAcceleration(String url) {
        if (TextUtils.isEmpty(url) || CommConfig.getInstance().getSOTPSwitchProvider() == null) {
            return null;
        }
        Map<String, String> info = CommConfig.getInstance().getSOTPSwitchProvider().getAcceletationInfo();
        if (info == null || info.isEmpty()) {
            return null;
        }
        // A url with no scheme has no parsed host, so the whole string becomes the key, which lets
        // a bare host name still match.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = url;
        }
        String via = info.get(host);
        // An empty value counts as absent, so only hosts with a non-empty via get a pair.
        return TextUtils.isEmpty(via) ? null : new Pair<>(host, via);
    }
}
