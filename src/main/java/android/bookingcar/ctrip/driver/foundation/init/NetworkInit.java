/*
 * Configures the network layer in one call. init builds the SOTP option, whose client ID provider
 * uses the Android ID, and the HTTP options, then passes both to NetworkConfigManager. The HTTP
 * options follow the test environment for debug mode and carry custom headers from
 * CustomerHeaderManager. Outside release packages they also let a shared preference override the
 * service base URL.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import android.text.TextUtils;

import ctrip.android.basebusiness.debug.CustomerHeaderManager;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPParamsPolicy;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetworkConfigManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.DeviceUtil;

/**
 * 网络初始化
 */
public class NetworkInit {

    /**
     * Turns on automatic cookies, uses the default parameter policy and enables debug mode only in
     * the test environment.
     */
    private static HttpConfig.HttpConfigOptions buildHttpConfigOptions() {
        HttpConfig.HttpConfigOptions options = new HttpConfig.HttpConfigOptions()
                .setAutoSetCookie(true)
                .setHttpParamsPolicy(new DefaultCTHTTPParamsPolicy())
                .setDebugMode(Env.isTestEnv());
        // Headers are read once here, so later changes in CustomerHeaderManager do not reach these
        // options.
        options.setCustomerHeader(CustomerHeaderManager.getInstance().getTargetHttpHeaderMap());

        //只非发布包，才可有改WebService地址的权限
        if (!ctrip.android.basebusiness.env.Package.isMCDReleasePackage())
            options.setUrlPolicy(new DefaultCTHTTPUrlPolicy() {

                @Override
                public String getBaseUrl(boolean https) {
                    // A non-empty "test_soa_base_url" preference replaces the default base URL
                    // whatever the https flag is, while an empty or missing one falls back to the
                    // policy default. Release packages never install this policy at all.
                    String url = SharedPreferenceUtil.getString("test_soa_base_url", "");
                    if (TextUtils.isEmpty(url))
                        return super.getBaseUrl(https);
                    else
                        return url;
                }
            });

        return options;
    }

    public static NetworkConfigManager.SOTPConfigOption buildSotpConfigOption() {
        NetworkConfigManager.SOTPConfigOption config = new NetworkConfigManager.SOTPConfigOption();
        config.setClientIDProvider(new CommConfig.SOTPClientIDProvider() {

            @Override
            public String getClientIDCreateByClient() {
                // Client-created IDs are the device's Android ID.
                return DeviceUtil.getAndroidID();
            }

            @Override
            public void saveClientID(String defaultClientID) {
                ClientID.saveClientID(defaultClientID);
            }

            @Override
            public boolean isCurrentNewClientID() {
                // Always reports that the current client ID is not new.
                return false;
            }
        });
        return config;
    }

    public static void init() {
        // Builds fresh SOTP and HTTP options on each call and hands both to the manager together.
        NetworkConfigManager.getInstance().init(buildSotpConfigOption(), buildHttpConfigOptions());
    }


}
