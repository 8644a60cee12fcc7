/*
 * Holds two app-supplied configurations, one for logging and one for page navigation, in static
 * fields so other code can reach them without passing them around. Both getters return null until
 * init runs. A later init call replaces both configurations together.
 */
package ctrip.android.basebusiness;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.business.sotp.CtripBussinessExchangeModel;

import java.util.Map;

/**
 * BaseBusiness对外提供的框架
 */
public class BaseUIConfig {

    private static BaseUILogConfig mBaseUILogConfig;
    private static BaseUIBusinessConfig mBaseUIBusinessConfig;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public static void init(BaseUILogConfig baseUILogConfig, BaseUIBusinessConfig baseUIBusinessConfig) {
        mBaseUILogConfig = baseUILogConfig;
        mBaseUIBusinessConfig = baseUIBusinessConfig;
    }

    public static BaseUILogConfig getBaseUILogConfig() {
        return mBaseUILogConfig;
    }

    public static BaseUIBusinessConfig getBaseUIBusinessConfig() {
        return mBaseUIBusinessConfig;
    }

    /**
     * 日志模块接口配置
     */
    public interface BaseUILogConfig {
        int createPageviewIdentify();

        void logPage(String pageID, Map<String, Object> data, Map<String, String> path);

        void logPage(String pageID, Map<String, Object> data);

        void logTrace(String key, Object value, Map<String, String> path);

        void logTrace(String key, Map<String, Object> data);

        void logCode(String code);
    }

    /**
     * Implemented by the host app; this class only stores and returns it.
     */
    public interface BaseUIBusinessConfig {
        void goNext(Class aClass, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity activity);

        void getTargetNow(CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity activity);

        /**
         * A map from names to integer codes, supplied entirely by the host.
         */
        Map<String, Integer> getConstantCode();
    }
}
