/*
 * Gates the signing manager behind the remote SpiderConfig switch: init requests that config and
 * starts the manager if enabled, and gen and notifyAppActiveStatus forward to it only while both
 * enabled and initialized.
 */
package ctrip.android.sign.spider;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.Map;

import org.json.JSONObject;

public class CtripCatWrapper {
    private static boolean init;
    /**
     * Defaults to true, so init proceeds if the config callback has not run yet.
     */
    private static boolean enable = true;
    private static String TAG = "CtripCatWrapper";

    public static void init() {
        // enable is read right after this call; a value arriving later affects only gen and
        // notifyAppActiveStatus, not whether init ran.
        getSpiderConfig();
        if (enable) {
            CtripCatManager.getInstance().init();
            init = true;
        }
    }

    private static void getSpiderConfig() {
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("SpiderConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel result) {
                if (result != null) {
                    JSONObject jsonObject = result.configJSON();
                    if (jsonObject != null) {
                        // A config lacking "enable" yields optBoolean's default false, turning the
                        // feature off.
                        enable = jsonObject.optBoolean("enable", false);
                    }
                }
            }
        });
    }

    /**
     * Returns null when disabled, not initialized, or when the manager produces nothing.
     */
    public static Map<String, String> gen(String content, Map<String, String> appLogMap) {
        if (enable && init) {
            return CtripCatManager.getInstance().Gen(content, appLogMap);
        }
        return null;
    }


    public static void notifyAppActiveStatus() {
        if (enable && init) {
            CtripCatManager.getInstance().refreshKeyOrNot();
        }
    }

}
