package ctrip.android.map;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

/**
 * Host-supplied settings for the map module. The shown code declares only the contract; every
 * value comes from the implementing app.
 */
public interface CTMapInfoProvider {
    /**
     * app id
     * @return app id
     */
    String getAppId();
    
    /**
     * app 语言版本
     * @return 语言版本
     */
    String getLocaleCode();
    
    /**
     * 登录用户的ID
     * @return 当前登录的用户ID
     */
    String getUserId();
    
    /**
     * 当前是否登录了
     * @return true 登录了，false未登录
     */
    boolean isMemberLogin();
    
    /**
     * 网络请求携带国家code
     * @return 国家 code
     */
    String getCountryCode();
    
    /**
     * 地图兼容CRN是否使用T地图
     * @return 是否使用textureMap渲染
     */
    boolean isCRNUseTextureMapView();
    
    /**
     * 是否开启 Google 转百度
     */
    boolean isGoogle2Baidu();
    
    /**
     * 国外是否默认开启 Google 转百度
     */
    boolean isOverseaDefaultGoogle2Baidu();
    
    /**
     * google服务是否可用
     */
    boolean isGoogleMapServiceEnable();
    
    /**
     * 多语言
     */
    Map<String, String> getMultiLanguageDesMap();
    
    /**
     * 获取多语言文案
     * @param key
     * @return 多语言文案
     */
    String getMultiLanguageDesByKey(@NonNull String key);
    
    
    /**
     * 获取googlePlace白名单
     */
    ArrayList<String> getGoogleKeys();
    
    /**
     * 是否关闭百度地图内部FragmentActivity
     * @param className
     */
    boolean isOpenNoWindowFocusDismiss(String className);
    
}
