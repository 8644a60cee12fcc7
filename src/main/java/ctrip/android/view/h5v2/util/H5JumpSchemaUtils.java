/*
 * Decides whether an H5 page may jump to an external app URL by prefix matching it against scheme
 * lists from the H5_Scheme_Jump mobile config, falling back to built-in lists. getSchemaJumpList
 * parses the config JSON into H5JumpDataConfig on every call, and both the list checks and
 * getH5JumpDetail read it fresh, so a config update takes effect on the next check.
 */
package ctrip.android.view.h5v2.util;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H5JumpSchemaUtils {

    @ProguardKeep
    public static class H5JumpDetail {
        public String schema;
        public String pkgName;
        public String appName;
        public boolean needDialog;
    }

    @ProguardKeep
    public static class H5JumpDataConfig {
        public List<String> supportSchemes;
        public List<String> blackSchemes;
        public List<H5JumpDetail> schemeDetails;
    }

    /**
     * Built-in prefixes, used only when the configured list for the check is null or empty.
     */
    private static List<String> localWhiteList = Arrays.asList("alipay", "weixin://wap/pay?", "ctripfinanceaphone:");
    private static List<String> localBlackList = Arrays.asList("taobao", "yanxuan", "ddreader", "vipshop", "jhs", "tmall");

    public static boolean checkInBlackList(String redirectUrl){
        return isSupportSchema(redirectUrl, true);
    }

    public static boolean checkInWhiteList(String redirectUrl) {
        return isSupportSchema(redirectUrl, false);
    }

    private static boolean isSupportSchema(String redirectUrl, boolean isCheckBlackList) {
        try {
            if (!StringUtil.emptyOrNull(redirectUrl)) {
                H5JumpDataConfig h5JumpDataConfig = getSchemaJumpList();
                List<String> schemas = new ArrayList<>();
                // The config counts only when supportSchemes is present, even for the black-list
                // check; without it both checks fall back to the local lists.
                if (h5JumpDataConfig != null && h5JumpDataConfig.supportSchemes != null) {
                    if (isCheckBlackList) {
                        schemas = h5JumpDataConfig.blackSchemes;
                    } else {
                        schemas = h5JumpDataConfig.supportSchemes;
                    }
                }

                if (schemas != null) {
                    for (String s : schemas) {
                        if (!StringUtil.emptyOrNull(s) && redirectUrl.startsWith(s)) {
                            return true;
                        }
                    }
                }

                // Local lists replace, not extend, the config: a non-empty config list that
                // matches nothing returns false, e.g. with blackSchemes ["abc"] a taobao URL is
                // not blocked.
                if (schemas == null || schemas.size() == 0) {
                    List<String> localList = isCheckBlackList ? localBlackList : localWhiteList;
                    if (localList != null) {
                        for (String s : localList) {
                            if (!StringUtil.emptyOrNull(s) && redirectUrl.startsWith(s)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first detail whose schema prefixes the URL, or null. Url must be non-null when
     * the config has details, since startsWith is called on it outside any try.
     */
    public static H5JumpDetail getH5JumpDetail(String Url) {
        H5JumpDataConfig h5JumpDataConfig = getSchemaJumpList();
        if (h5JumpDataConfig != null && h5JumpDataConfig.schemeDetails != null) {
            for (H5JumpDetail jump : h5JumpDataConfig.schemeDetails) {
                if (jump != null && !StringUtil.emptyOrNull(jump.schema) && Url.startsWith(jump.schema)) {
                    return jump;
                }
            }
        }
        return null;
    }

    private static H5JumpDataConfig getSchemaJumpList() {
        // If no model comes back, configJSON() throws NullPointerException, which is caught, and
        // null is returned.
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("H5_Scheme_Jump");
        H5JumpDataConfig h5JumpDataConfig = null;
        try {
            h5JumpDataConfig = JSON.parseObject(configModel.configJSON().toString(), H5JumpDataConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h5JumpDataConfig;
    }

}
