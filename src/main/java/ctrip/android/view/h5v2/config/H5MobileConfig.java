/*
 * Reads H5 container switches and patterns from remote mobile config. Each method fetches a
 * category model ("WebContainerConfig" or "Hybrid_Load_Opt") on every call and pulls one key from
 * its JSON. Nothing is cached here, so a changed config takes effect on the next call. When the
 * model or its JSON is absent, every method falls back to a fixed default, so callers always get a
 * value.
 */
package ctrip.android.view.h5v2.config;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5MobileConfig {

    /**
     * Returns the pattern used to split SSR markup. The default captures everything before and
     * everything after a comment of the form <!--SSR_T, then 13 digits, then _R, then 4 digits-->.
     * A configured SSRReg string is returned as is, and the fallback is used only when the key is
     * missing.
     */
    public static String getSSRReg(){
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if (ctripMobileConfigModel != null){
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                return jsonObject.optString("SSRReg","([\\s\\S]*)<!--SSR_T[0-9]{13}_R[0-9]{4}-->([\\s\\S]*)");
            }
        }
        return "([\\s\\S]*)<!--SSR_T[0-9]{13}_R[0-9]{4}-->([\\s\\S]*)";
    }

    public static boolean isCloseLocalFileConfigMap(){
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                // Defaults to false, so the local file map stays in use unless config sets
                // CloseLocalFileMap to true.
                return jsonObject.optBoolean("CloseLocalFileMap",false);
            }
        }
        return false;
    }


    public static boolean isCheckBridgeNewVersion(){
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                   // Without an explicit fallback, optBoolean yields false for a missing or
                   // non-boolean value, which matches the method's other exits.
                   return jsonObject.optBoolean("AndroidEnable");
            }
        }
        return false;
    }


    public static boolean isOpenPDFWrap(){
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                // Unlike the other switches, this one defaults to true: PDF wrapping stays on
                // unless config turns it off.
                return jsonObject.optBoolean("OpenPDFWrap", true);
            }
        }
        return true;
    }




    public static boolean isOpenV2(){
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                return  jsonObject.optBoolean("forceUpgrade",false);
            }
        }
        return false;
    }


    public static boolean isInWebV2BlackList(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                JSONArray blackList = jsonObject.optJSONArray("blackList");
                if (blackList == null || blackList.length() <= 0){
                    return false;
                }
                for (int i = 0; i < blackList.length(); i++) {
                    String black = blackList.optString(i);
                    if (url.contains(black)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same substring rule as the black list, but over "whiteList". A missing or empty
     * list returns false, so no URL counts as white-listed when the key is absent.
     */
    public static boolean isInWebV2WhiteList(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if (ctripMobileConfigModel != null) {
            JSONObject jsonObject = ctripMobileConfigModel.configJSON();
            if (jsonObject!=null){
                JSONArray whitesList = jsonObject.optJSONArray("whiteList");
                if (whitesList == null || whitesList.length() <= 0){
                    return false;
                }
                for (int i = 0; i < whitesList.length(); i++) {
                    String white = whitesList.optString(i);
                    if (url.contains(white)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
