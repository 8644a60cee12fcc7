/*
 * Initialises the app's base libraries at start-up and supplies the callbacks and data those
 * libraries ask for later. initLibs runs a fixed sequence: permissions and encoding, foundation
 * config, network with client id and A/B tests, the UI logging bridge, components, bus, the CRN
 * container, hybrid packages, router, UI watch, image loader, then Shark once the mobile configs
 * answer, and finally the location settings. initCrashReporter, initUBT and setupLocationHandler
 * are not reached from initLibs. collectDeviceInfo feeds UBT global variables, and
 * buildRequestJson builds the request header used for the location city params. Values shared
 * across these steps come from CommonConfigHolder, ClientID and the stored "uid" preference, read
 * at the moment each callback runs.
 */
package android.bookingcar.ctrip.driver.foundation;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.foundation.crn.CRNGuideGaodePlugin;
import android.bookingcar.ctrip.driver.foundation.crn.CRNI18nPlugin;
import android.bookingcar.ctrip.driver.foundation.crn.CRNLocationPlugin;
import android.bookingcar.ctrip.driver.foundation.crn.CRNMapToolBarViewManager;
import android.bookingcar.ctrip.driver.foundation.crn.CRNMaskViewHelper;
import android.bookingcar.ctrip.driver.foundation.crn.CRNReactWebViewManager;
import android.bookingcar.ctrip.driver.foundation.crn.CRNURLPlugin;
import android.bookingcar.ctrip.driver.foundation.crn.DateTimePickerManager;
import android.bookingcar.ctrip.driver.foundation.crouter.CtripRouterManager;
import android.bookingcar.ctrip.driver.foundation.db.DBManager;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.bookingcar.ctrip.driver.foundation.init.HybridInit;
import android.bookingcar.ctrip.driver.foundation.init.HybridInitV2;
import android.bookingcar.ctrip.driver.foundation.init.NetworkInit;
import android.bookingcar.ctrip.driver.foundation.init.UIWatchInit;
import android.bookingcar.ctrip.driver.foundation.schema.CommonSchemaHandler;
import android.bookingcar.ctrip.driver.foundation.util.CtripActionLogUtil;
import android.bookingcar.ctrip.driver.foundation.util.DeviceInfoUtil;
import android.bookingcar.ctrip.driver.plugins.CRNAlertDialog;
import android.bookingcar.ctrip.driver.plugins.CRNLocatePlugin;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.cfg.SharkConfiguration;
import com.ctrip.ibu.localization.plugin.IBURNL10nReactPackage;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import ctrip.ActivityShadow;
import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.crash.CrashContextProvider;
import ctrip.android.crash.CtripCrashConfig;
import ctrip.android.crash.CtripCrashManager;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationConfig;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.pkg.PackageCacheManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.android.reactnative.CRNActivityShadow;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNFragmentShadow;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.IPageManager;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.packages.CRNApplicationEnv;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.packages.CRNDeviceEnv;
import ctrip.android.reactnative.packages.CRNHTTPClient;
import ctrip.android.reactnative.plugins.CRNDevicePlugin;
import ctrip.android.reactnative.plugins.CRNEventPlugin;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.basecomponent.BaseComponentConfig;
import ctrip.business.crn.newmap.CRNMapModule;
import ctrip.business.crn.newmap.CRNMapPopupViewManager;
import ctrip.business.crn.newmap.CRNMapProxyViewManager;
import ctrip.business.crn.newmap.CRNMapProxyViewStyleHelperPlugin;
import ctrip.business.crn.newmap.CRNMapV3StyleHelperPlugin;
import ctrip.business.crn.newmap.CRNMapViewManager;
import ctrip.business.crn.newmap.CRNMapViewV3BizTypePlugin;
import ctrip.business.crnviews.videoplayer.CRNVideoPlayerManager;
import ctrip.business.location.LocationPermissionHandlerImpl;
import ctrip.business.orm.DbManage;
import ctrip.business.plugin.crn.CRNAlbumPlugin;
import ctrip.business.plugin.crn.CRNBaseImagePlugin;
import ctrip.business.plugin.crn.CRNVideoPlayerPlugin;
import ctrip.business.plugin.crn.photobrowser.CRNPhotoBrowserPlugin;
import ctrip.business.sotp.CtripBussinessExchangeModel;
import ctrip.business.videoupload.plugin.CRNVideoUploadPlugin;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础库集中初始化
 */
public class BaseLibsInit {

    public static String serverHost = "10.2.29.231";

    /************************************
     *  收集APP及设备基础信息，
     *  用于向UBT注册全局变量，将公用信息附加在每条日志数据中
     */
    public static HashMap<String, Object> collectDeviceInfo(Context context) {
        // A new map is built on each call, so each result is a snapshot. logtime, uid and network
        // state are fixed when the method runs, and later changes are not seen until it is called
        // again. Values mix String, Integer and Boolean.
        HashMap<String, Object> pageDic = new HashMap<String, Object>();
        //获取当前日期时间，格式为：yyyy-MM-dd HH:mm:ss
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(DateUtil.getCurrentCalendar().getTimeInMillis()));
        // The time comes from DateUtil's current calendar rather than the system clock. It is
        // formatted with SimpleDateFormat's default time zone into the 19-character pattern shown
        // above.
        pageDic.put("logtime", dateTime);
        //渠道号
        if(context != null){pageDic.put("sourceID", AppInfoConfig.getSourceId());}
        //系统代号
        pageDic.put("systemCode", AppInfoConfig.getSystemCode());
        //用户Id
        pageDic.put("UID", SharedPreferenceUtil.getString("uid", ""));
        //app版本号
        pageDic.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        //设备操作系统
        pageDic.put("os", "Android");
        //操作系统版本
        pageDic.put("osVersion", Build.VERSION.RELEASE);
        //设备型号
        pageDic.put("deviceType", Build.MODEL);
        //设备名
        pageDic.put("deviceName", Build.USER);
        //IMSI
        pageDic.put("imsi", DeviceUtil.getTelePhoneIMSI());
        //AndroidID
        pageDic.put("androidID", DeviceUtil.getAndroidID());
        //设备序列号
        pageDic.put("serialNum", Build.SERIAL);
        //设备是否为模拟器
        if (DeviceUtil.isEmulator()) {
            // The key is added only for emulators. On a real device "isEmulator" is absent, not
            // false, so readers of the map must treat a missing key as false.
            pageDic.put("isEmulator", true);
        }
        // 屏幕尺寸
        int[] screenSize = DeviceUtil.getScreenSize(FoundationContextHolder
                .getApplication().getResources().getDisplayMetrics());
        // Screen size is read through FoundationContextHolder's application, not the context
        // argument, so it needs the holder's application even when context is null. The two
        // entries are added only when exactly two values come back: index 0 as width and index 1
        // as height. Any other result leaves both keys out.
        if (screenSize != null && screenSize.length == 2) {
            pageDic.put("screenWidth", screenSize[0]);
            pageDic.put("screenHeight", screenSize[1]);
        }
        //网络连接
        pageDic.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        //运营商信息
        pageDic.put("carrier", NetworkStateUtil.getCarrierName());
        //国家，这里默认直给“Unknown”
        pageDic.put("country", "Unknown");
        //省市，这里默认直给“Unknown”
        pageDic.put("province", "Unknown");
        // country, province and city are always the literal "Unknown". Nothing in this method
        // looks them up.
        pageDic.put("city", "Unknown");
        //appEnv 包类型
        pageDic.put("buildID", ctrip.android.basebusiness.env.Package.getPackageBuildID());
        // The caller owns the returned HashMap. Its iteration order is not defined, so consumers
        // must look values up by key.
        return pageDic;
    }
    /**
     * Builds the common request header. The fixed fields go first, then the client id and the app
     * version and source id taken from CommonConfigHolder. Each entry of extentions becomes one
     * {"name", "value"} object in an "extension" array. For example, {"a": 1} gives "extension":
     * [{"name": "a", "value": 1}]. initLibs passes null, so its header has no extension array.
     */
    private static JSONObject buildRequestJson(HashMap<String, Object> extentions) {
        JSONObject requestJson = new JSONObject();

        try{
            // Fixed header literals. auth and ctok are sent as empty strings, not left out.
            requestJson.put("syscode", "32");
            requestJson.put("lang", "01");
            requestJson.put("auth", "");
            requestJson.put("cid", ClientID.getClientID());
            requestJson.put("ctok", "");
            requestJson.put("cver", CommonConfigHolder.appVersion);
            requestJson.put("sid", CommonConfigHolder.sourceId);
             // A null or empty map leaves out the "extension" key entirely rather than sending an
             // empty array.
             if(extentions != null && extentions.keySet().size() > 0){
                JSONArray extensionArray = new JSONArray();
                Iterator iterator = extentions.keySet().iterator();
                while (iterator.hasNext()) {
                    // The cast relies on the map's declared String keys. The raw Iterator loses
                    // that type, so the cast is needed to compile.
                    String name = (String) iterator.next();
                    Object value = extentions.get(name);
                    JSONObject extension = new JSONObject();
                    extension.put("name", name);
                    // With org.json on Android, putting a null value removes the mapping. A null
                    // entry therefore becomes an object that has only "name".
                    extension.put("value", value);
                    extensionArray.put(extension);
                }
                requestJson.put("extension", extensionArray);
            }
        } catch (Exception ex){
            // A JSON failure is only printed. The object filled so far is still returned, so a
            // failed put can leave later fields such as "extension" missing.
            ex.printStackTrace();
        }

        // Callers such as initLibs call toString on this object, so what is sent is the serialised
        // header text.
        return  requestJson;
    }
    /************************************
     * 初始化框架基础模块
     * 例如网络控制模块,页面breadcrumb处理模块
     * 统一写在这里,按先后顺序初始化
     *
     */
    public static void initLibs(Application application) {
        // Order matters: EncodeUtil and initFoundation come before the network, UI, component, bus
        // and CRN setup, which read the foundation config. Shark, the location handler and the
        // city params come last (Shark once the mobile configs have come).
        CTPermissionHelper.setPermissionTipDialogEnable(true);
        //适配HTTPS 需要初始化信息
        EncodeUtil.setInfo(true, application);

        //设置xlg日志开关，测试环境开启
        LogUtil.setxlgEnable(Env.isTestEnv() ? true : false);

        //基础框架初始化
        initFoundation(application);

        // 初始化网络模块
        initNetwork();

        // 初始化BaseUI
        initUIConfig();

        // 初始化basecomponent library
        initComponent();

        // The bus is set up after the foundation config. The foundation's getUserAuth callback
        // routes through Bus.callData, so it needs the bus in place before anyone asks for the
        // user auth.
        initBus();

        // 初始化CRN library
        initCRN();

        // 初始化HybridWebView library
        HybridInit.initHybrid();

        // Both hybrid initialisations run before the offline-package workspace upgrade and the
        // newest-package request below.
        HybridInitV2.initHybridV2();
        // 清理旧版本的离线包工作区, off the main thread
        ThreadUtils.runOnBackgroundThread(PackageCacheManager::upgradeHybridWorkspaceForAppStart);
        // 应用启动时的全量增量请求：下载必须下载的包，之后每五分钟一次
        PackageManager.requestAndDownloadNewestPackagesIfNeed();

        // 初始化CtripRouter library
        CtripRouterManager.init();
        //初始化UI监控
        UIWatchInit.init(FoundationContextHolder.getApplication());
        // 图片加载器
        ImageLoaderInitUtil.initImageLoader(application);

        // the first request of the mobile configs, which then keep themselves up to date;
        //SHARK 国际化 once those it reads (CTSharkConfig, SharkIncrement) have come
        CtripMobileConfigManager.sendGetMobileConfigs(success -> initShark(application));

        // The city params in the next statement take their header from buildRequestJson(null), so
        // no extension array is sent. The header carries ClientID's value at this moment.
        LocationPermissionHandlerImpl.initPreLocationHandler();
        // 设置定位城市参数，环境取FAT/UAT，其他环境为空
        CTLocationUtil.setCtripCityParams(Env.isFAT() ? "FAT" : Env.isUAT() ? "UAT" : "", "5188", buildRequestJson(null).toString(), application);
        // 设置定位模块的BizType配置下发，以及业务回调
        CTLocationConfig.init(new CTLocationConfig.LocationConfigProvider() {
            @Override
            public HashSet<String> getBizTypeList(String s) {
                // Builds a new one-entry set on every call, ignoring the business type passed in.
                // Every business type therefore gets the same list.
                HashSet<String> bizTypeSet = new HashSet<>();
                bizTypeSet.add("zuchebao");
                return bizTypeSet;
            }

            @Override
            public boolean disableForceDefaultLocation() {
                // All three switches in this provider return false. This method,
                // isCompareToSystemLocationEnable and needSystemLocationBackup give the same
                // answer every time.
                return false;
            }

            @Override
            public boolean isCompareToSystemLocationEnable() {
                return false;
            }

            @Override
            public boolean needSystemLocationBackup() {
                return false;
            }


            @Override
            public long getCityCacheEffectiveTime() {
                // Returns 0, as do the coordinate cache time and rate duration below.
                return 0;
            }

            @Override
            public long getCoordinateCacheEffectiveTime() {
                return 0;
            }

            @Override
            public long getLocationRateDuration() {
                return 0;
            }

            @Override
            public long getLocationConfigByKey(String s, long l) {
                // Ignores both the key and the default value passed in, and answers 0 for every
                // key.
                return 0;
            }

        }, new CTLocationConfig.LocationBusinessProvider() {
            @Override
            public void uploadLocation(CTCoordinate2D ctCoordinate2D, CTLocationConfig.LocationUpLoadListener locationUpLoadListener) {
            }
        });

    }


    private static void initUIConfig() {
        // Sends each BaseUI logging hook straight to the matching CtripActionLogUtil call, so page
        // views, clicks and traces from BaseUI share that utility's page-view ids.
        BaseUIConfig.init(new BaseUIConfig.BaseUILogConfig() {
            @Override
            public int createPageviewIdentify() {
                return CtripActionLogUtil.createPageviewId();
            }

            @Override
            public void logCode(String buttonKey) {
                CtripActionLogUtil.logClick(buttonKey);
            }

            @Override
            public void logPage(String pageId, Map<String, Object> pageKey) {
                CtripActionLogUtil.logPageWithParams(pageId,pageKey);
            }

            @Override
            public void logTrace(String traceKey, Map<String, Object> traceParams) {
                CtripActionLogUtil.traceEvent(traceKey, traceParams);
            }

            // This overload carries a second map of String extras and goes to logPageView, not
            // logPageWithParams.
            @Override
            public void logPage(String s, Map<String, Object> map, Map<String, String> map1) {
                CtripActionLogUtil.logPageView(s,map,map1);
            }

            @Override
            public void logTrace(String s, Object o, Map<String, String> map) {
                // The extras variant of logTrace accepts any Object as its payload and hands it to
                // traceEventWithExtras.
                CtripActionLogUtil.traceEventWithExtras(s, o, map);
            }
        },new BaseUIConfig.BaseUIBusinessConfig(){

            @Override
            public void goNext(Class aClass, CacheBean cacheBean, CtripBussinessExchangeModel ctripBussinessExchangeModel, Fragment fragment, FragmentActivity fragmentActivity) {

            }

            @Override
            public void getTargetNow(CtripBussinessExchangeModel ctripBussinessExchangeModel, Fragment fragment, FragmentActivity fragmentActivity) {

            }

            @Override
            public Map<String,Integer> getConstantCode() {

                // A new map with the same two fixed entries is built on every call, so callers
                // cannot change a shared copy.
                Map<String,Integer> constantCode = new HashMap<>();
                constantCode.put("SOURCEID_INT",8892);
                constantCode.put("SID_JINLI",8081);
                return constantCode;
            }
        });

    }


    private static void initComponent() {
        // Uses a default-built BaseComponentConfig with none of the builder's options set.
        BaseComponent.init(new BaseComponentConfig.Builder().build());
    }

    /**
     * BusInit, defined elsewhere in this package, is what BusManager uses for the bus set up here.
     */
    private static void initBus() {
        //初始化Bus系统。
        BusManager.init(new BusInit());
    }

    /**
     * Gives CRNConfig three providers: context, UI and router. It then registers the core plugins
     * from CRNProvider. The plugin, package, native module and view manager lists below are
     * answered when CRN asks for them, not at this call.
     */
    private static void initCRN() {
        CRNConfig.init(new CRNConfig.CRNContextConfig() {
            @Override
            public Application getApplication() {
                // Returns the app's static Application.instance rather than the Application given
                // to initLibs. CRN gets whatever that field holds when it asks.
                return android.bookingcar.ctrip.driver.base.Application.instance;
            }

            @Override
            public String getSubEnv() {
                return "";
            }

            @Override
            public CRNChannelEnv.ChannelInfo getChannelInfo() {
                // A new ChannelInfo with default fields on every call.
                return new CRNChannelEnv.ChannelInfo();
            }

            @Override
            public Map<String, String> getDeviceInfo() {
                // Device info is whatever DeviceInfoUtil.getBaseInfoMap returns at the time CRN
                // asks.
                return DeviceInfoUtil.getBaseInfoMap();
            }

            @Override
            public boolean disableDebugIconForAutoTest(Activity activity) {
                return false;
            }

            @Override
            public void checkToSetCookie() {
            }

            @Override
            public boolean hasResumedActivity() {
                return false;
            }

            @Override
            public Activity getCurrentActivity() {
                // The current activity is tracked by FoundationContextHolder, so CRN sees the same
                // activity as the foundation library.
                return FoundationContextHolder.getCurrentActivity();
            }

            @Override
            public boolean needHookResource() {
                /**
                 * 是否需要hook Resource
                 */
                return true;
            }

            @Override
            public boolean ignoreSoLibLoadFailed() {
                /** 加载so失败时是否忽略异常 **/
                return false;
            }

            @Override
            public String renderABType() {
                String abType = "";
                return abType;
            }

            @Override
            public void correctCurrentActivity(CtripBaseActivity activity) {

            }

            @Override
            public void logMarketPagePerformance(String url, String pageActionName, Map<String, String> extras) {

            }

            @Override
            public boolean needClearViewsWhenDestory() {
                /**
                 * 这个字段主要就是用于设置CRN onDestory时是否清理内嵌View的资源
                 */
                return true;
            }

            @Override
            public boolean syncLoadScript() {
                /**
                 * 这个字段主要就是用于CRN底层是否采取同步的方式加载JS代码
                 */
                return false;
            }

            @Override
            public CRNHTTPClient.CRNNetworkHook getCRNNetworkHook() {
                return null;
            }

            @Override
            public CRNInstanceCacheManager.ReuseInstanceConfig getReuseInstanceConfig() {
                return null;
            }

            @Override
            public CRNActivityShadow getCRNActivityShadow() {
                return null;
            }

            @Override
            public CRNFragmentShadow getCRNFragmentShadow() {
                return null;
            }

            // Arrays.asList gives a fixed-size list. The container can read these plugins in the
            // order listed but cannot add or remove entries. A new set of plugin objects is
            // created on each call.
            @Override
            public List<CRNPlugin> getExtCRNPlugins() {
                /**
                 * 扩展的CRNPlugin
                 */
                return Arrays.asList(new CRNPlugin[] {new CRNDevicePlugin(),
                                new CRNEventPlugin(),
                                new CRNURLPlugin(),
                                new CRNAlbumPlugin(),
                                new CRNVideoPlayerPlugin(),
                                new CRNPhotoBrowserPlugin(),
                                new CRNBaseImagePlugin(),
                                new CRNLoadingPlugin(),
                                new CRNI18nPlugin(),
                                new CRNMapProxyViewStyleHelperPlugin(),
                                new CRNMapV3StyleHelperPlugin(),
                                new CRNMapViewV3BizTypePlugin(),
                                new CRNVideoUploadPlugin(),
                                new CRNGuideGaodePlugin(),
                                new CRNVideoUploadPlugin(),
                                new CRNLocatePlugin(),
                                new CRNAlertDialog(),
                                new CRNLogPlugin(),
                                new CRNLocationPlugin(),
                }
                );
            }

            // A single localisation package, which brings the Shark strings into the React side.
            @Override
            public List<ReactPackage> getExtReactPackages() {
                /**
                 * 扩展的ReactPackage
                 */
                return Arrays.asList(new ReactPackage[] {
                        new IBURNL10nReactPackage(),
                }
                );
            }

            // Each call builds new module objects bound to the reactContext passed in.
            @Override
            public List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext) {
                /**
                 * 扩展的NativeModule
                 */
                return Arrays.asList(
                        new CRNMapModule(reactContext),
                        new CRNApplicationEnv(reactContext),
                        new CRNDeviceEnv(reactContext));
            }

            // The view managers are created on each call and do not depend on reactContext.
            @Override
            public List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext) {
                /**
                 * 扩展的ViewManager
                 */
                return Arrays.asList( new CRNVideoPlayerManager(),
                                new DateTimePickerManager(),
                                new CRNReactWebViewManager(),
                                new CRNMapPopupViewManager(),
                                new CRNMapProxyViewManager(),
                                new CRNMapViewManager(),
                                new CRNMapToolBarViewManager());
            }

            @Override
            public boolean blockUBTLogByProductName(Map<String, ?> map) {
                // Returns false for every map, so UBT logs are never blocked by product name here.
                return false;
            }
        }, new CRNConfig.CRNUIConfig() {
            //自定义CRN Activity的layout布局文件
            @Override
            public int getCRNActivityLayoutResId() {
                // The three layout ids come from this app's resources, so those layouts must
                // define whatever views CRN looks up in them.
                return  R.layout.rn_activity_common;
            }

            //自定义容器Fragment的layout id布局文件
            @Override
            public int getCRNFragmentLayoutResId() {
                return R.layout.crn_fragment_layout;
            }

            //自定义loading界面的layout id布局文件
            @Override
            public int getCRNLoadingViewResId() {
                return  R.layout.crn_loading_view_layout;
            }

            //悬浮窗权限关闭时的Toast提示文案
            @Override
            public String getToastPermissionMsg() {
                // Shown as a toast when the overlay-window permission is off.
                return  "您已关闭了System_Alert_window访问权限，为了保证功能的正常使用，请前往系统设置页面开启";
            }

            //自定义错误信息
            @Override
            public void onShowError(Context context) {
            }

            /**自定义文案
             * 重试文案
             * @return 重试文案
             */
            @Override
            public String getRetryText() {
                return "重试";
            }

            /**
             * 加载文案
             * @return 加载文案
             */
            @Override
            public String getLoadingText() {
                return "正在加载中";
            }

            /**
             * 加载失败文案
             * @return 加载失败文案
             */
            @Override
            public String getLoadingFailedText() {
                return "加载失败";
            }

            @Override
            public void showMaskView(Activity activity, CRNLoadingPlugin.ProgressParams params, CRNLoadingPlugin.OnMaskBackCallback callback) {
                // Each mask and loading hook below goes straight to CRNMaskViewHelper, so the
                // helper alone manages the dialogs for each activity.
                CRNMaskViewHelper.showProgress(activity, params, callback);
            }

            @Override
            public void hideMaskView(Activity activity, String elementName, ReadableMap params, Callback callback) {
                // Only the activity is used. elementName, params and callback are dropped, and the
                // progress started by showMaskView is dismissed.
                CRNMaskViewHelper.dismissFragmentBeforeProgress(activity);
            }

            @Override
            public void showIconView(Activity activity, String elementName, ReadableMap params, Callback callback) {
                // The modeless icon dialogs pass every argument on, so the helper can match a hide
                // call to its show call by element name.
                CRNMaskViewHelper.showModelessDialog(activity, elementName, params, callback);
            }

            @Override
            public void hideIconView(Activity activity, String elementName, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.dismissModelessDialog(activity, elementName, params, callback);
            }

            @Override
            public void showIconicLoadingV2(Activity activity, CRNLoadingPlugin.ProgressParams params, CRNLoadingPlugin.OnMaskBackCallback callback) {

                // The clickable variant of the progress mask. It is paired with
                // dismissFragmentBeforeClickableProgress below, not with the plain hide.
                CRNMaskViewHelper.showClickableProgress(activity, params, callback);
            }

            @Override
            public void hideIconicLoadingV2(Activity activity, String elementName, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.dismissFragmentBeforeClickableProgress(activity);
            }

            @Override
            public void clearMaskAndDialogs(Activity activity) {
                // Clears every mask and dialog the helper holds for this activity.
                CRNMaskViewHelper.clearDialogsForActivity(activity);
            }
        }, new CRNConfig.CRNRouterConfig() {
            /**
             * 返回CRN路由对应的路由管理器
             * @return 返回IPageManager
             */
            @Override
            public IPageManager getPageManager() {
                // A new anonymous page manager is built on each call.
                return new IPageManager() {
                    /**
                     * PageManager 的返回调用方法
                     * @param activityProxy 页面代理
                     * @param moduleName 目标模块的名称
                     * @param params 参数
                     */
                    @Override
                    public void popPageWithCallback(ctrip.android.basebusiness.activity.ActivityStack.ActivityProxy activityProxy, String moduleName, JSONObject params) {

                    }
                };
            }

            /**
             * 回到首页
             */
            @Override
            public void gotoHome(Activity activity) {

            }

            /**
             * 打开指定的url
             * @param context 跳转的上下文
             * @param url 跳转的url
             * @param callback js回调
             */
            @Override
            public boolean openUrl(Context context, String url, String callback) {
                return false;
            }

            /**
             * 处理当前CRN profile数据
             * @param activity 当前的context
             */
            @Override
            public void handleCRNProfile(Activity activity) {
            }

            /**
             * CRN Page logger埋点
             * @param pageName 跳转页面的路由组装名称
             */
            @Override
            public void logCRNPage(String pageName) {
            }
        });

        //注册核心插件
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());

        CRNInstanceManager.isReactInstanceReady(null);

        ResourceDrawableIdHelper.setCRNLocalSourceHandler(null);

        CRNInstanceManager.hasCRNPage(null);

        ResourceDrawableIdHelper.setCRNLocalSourceHandler(null);

    }

    /**
     * The crash key is picked by environment: FAT is checked first, then product, and any other
     * environment gets an empty string. The context provider is asked for user, client and source
     * ids when a crash is reported, so it returns the values current at that time.
     */
    public static void initCrashReporter(Context context) {
        CtripCrashManager.init(context, Env.isFAT() ? "51880012"
                : Env.isProductEnv() ? "51880011" : "", new CtripCrashConfig(20, 300000L, true, 4, 0L), new CrashContextProvider() {
            @Override
            public String getUserId() {
                // The crash reporter's user id comes from AppInfoConfig. The foundation provider
                // in initFoundation reads the stored "uid" preference instead.
                return AppInfoConfig.getUserId();
            }

            @Override
            public String getClientID() {
                return ClientID.getClientID();
            }

            @Override
            public String getSourceId() {
                // Source id comes from the same CommonConfigHolder field the request header and
                // foundation config use.
                return CommonConfigHolder.sourceId;
            }

            @Override
            public boolean isAppOnForeground() {
                return AppInfoUtil.isAppOnForeground();
            }
        });
    }

    // 初始化框架基础工具模块
    private static void initFoundation(Context context) {
        // The activity shadow class is set before the schema handler and foundation config, so it
        // is in place before any CtripBaseActivity is created after initLibs.
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);
        //schema导航
        CtripSchemaUtil.addSchemaHandler(new CommonSchemaHandler());
        // The app id literal "5188" is repeated in initNetwork, the city params, initShark's
        // default and initUBT, so changing it means changing each of those places. Version, build
        // number and source id come from CommonConfigHolder. The provider methods are called when
        // the foundation needs them, so they return current values.
        FoundationLibConfig.init(context,
                "5188",
                "android.bookingcar.zuchebao",
                CommonConfigHolder.appVersion,
                CommonConfigHolder.buildNumber,
                "32",
                "Ctrip",
                CommonConfigHolder.sourceId,
                new BaseInfoProvider() {
                    @Override
                    public String getUserId() {
                        // The user id given to the foundation is the stored uid, the same one
                        // collectDeviceInfo reports as UID.
                        return SharedPreferenceUtil.getString("uid", "");
                    }

                    @Override
                    public String getClientID() {
                        // ClientID is read on each call, so a client id created later by
                        // initNetwork is picked up.
                        return ClientID.getClientID();
                    }

                    @Override
                    public String getUserAuth() {
                        // The login ticket is fetched through the bus. A null answer becomes an
                        // empty string, and a non-String answer would throw ClassCastException at
                        // the cast.
                        Object ticket = Bus.callData(null, "login/getLoginTicket");
                        return ticket == null ? "" : (String) ticket;
                    }

                    @Override
                    public String getUserSAuth() {
                        return null;
                    }

                    @Override
                    public String getPushToken() {
                        // Uses the context captured from initFoundation's argument to read the
                        // stored push token.
                        return StorageUtil.getPushToken(context);
                    }
                });
        // 公共数据库（离线包下载记录等）
        DbManage.setContext(context);
        // DbManage gets its context first, then the common database is opened with the same
        // context.
        DBManager.initCommonDatabase(context);
    }

    // 初始化基础网络模块
    private static void initNetwork() {
        // NetworkInit runs before the client id request below, which goes out over that network
        // setup.
        NetworkInit.init();
        // the first requests of the client id and the A/B tests, which then keep themselves up to
        // date; the A/B tests ask with the client id, and UBT logs with it from then on (the mobile
        // configs are asked for with Shark)
        ClientIDManager.sendCreateClientID(FoundationContextHolder.getContext(), "5188", new ClientIDManager.OnGetClientResult() {
            // Nothing is retried on failure. UBT keeps its earlier client code, and the A/B
            // request is not sent from this callback.
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(String clientID) {
                // The new client id goes to UBT first. The A/B test request is sent only after
                // that, so it can ask with the client id.
                UBTMobileAgent.getInstance().updateClientCode(clientID);
                CtripABTestingManager.getInstance().sendGetABTestModels();
            }
        }, false);
    }

    /**
     * Installs one pre-location handler on CTLocationManager. The anonymous handler captures the
     * single chains list, so every beforeLocation call shares it.
     */
    public static void setupLocationHandler() {
        final List<CTLocationManager.PreLocationHandlerChain> chains = new ArrayList<>();
        CTLocationManager.getInstance().setPreLocationHandler(new CTLocationManager.PreLocationHandler() {
            private void proceedAll(final CTLocationManager.PreLocationHandlerChain chain) {

                try {
                    // The chain passed in proceeds first, then each chain in the list in order,
                    // and the list is then cleared. If any proceed throws, the chains after it are
                    // skipped and the list is not cleared.
                    chain.proceed();

                    for (CTLocationManager.PreLocationHandlerChain theChain : chains) {
                        theChain.proceed();
                    }
                    chains.clear();

                } catch (Exception e) {
                    // The error is logged through UBT and not rethrown, so beforeLocation always
                    // returns normally.
                    LogUtil.eWithUBT("error when doChainProcess", e);
                }
            }
            @Override
            public void beforeLocation(CTLocationManager.PreLocationHandlerChain chain, String businessType, CTLocationType locationType, boolean isForce) {
                // Every business type, location type and force flag is handled the same way.
                proceedAll(chain);
            }
        });
    }

    /**
     * Runs from the mobile-config callback in initLibs, which ignores its success flag, so Shark
     * is initialised even if the config request fails. In that case it uses the defaults below.
     */
    private static void initShark(Application application) {

        String defaultLocale = "zh_CN";
        String defaultAppId = "5188";

        // The CTSharkConfig model may be null or have no JSON. Each value then stays at its
        // default. optString also falls back per key, so {"defaultLocale": "en_US"} gives locale
        // en_US with app id "5188".
        CtripMobileConfigManager.CtripMobileConfigModel xPackPerfModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTSharkConfig");
        if (xPackPerfModel != null && xPackPerfModel.configJSON() != null) {
            JSONObject object = xPackPerfModel.configJSON();
            defaultLocale = object.optString("defaultLocale", "zh_CN");
            defaultAppId = object.optString("defaultAppid", "5188");
        }

        // Test environments turn on debug, and the client id is passed in through setClientId, so
        // ClientID must be usable before this runs.
        SharkConfiguration sharkConfiguration = new SharkConfiguration.Builder("5.2.1", defaultAppId)
                .setDebug(Env.isTestEnv())
                .setClientId(ClientID.getClientID())
                .setEnabled(true)
                .build();

        // The increment proxy is replaced unless SharkIncrement exists, has JSON and has "Enable"
        // set to true. A missing key counts as false.
        CtripMobileConfigManager.CtripMobileConfigModel xPackPerf = CtripMobileConfigManager.getMobileConfigModelByCategory("SharkIncrement");
        // 未下发增量配置或未开启时，设置空的网络处理
        if (xPackPerf == null || xPackPerf.configJSON() == null
                || !xPackPerf.configJSON().optBoolean("Enable", false)) {
            // The proxy body does nothing with each request. It is set before Shark.init so the
            // configuration handed to init already carries it.
            sharkConfiguration.setProxy((request, mType, type, anyMap) -> {
            });
        }

        // Shark is initialised before the locale is set and before the lazy task starts, because
        // both act on the initialised library.
        Shark.init(application, sharkConfiguration);

        // The current locale becomes defaultLocale, which is zh_CN unless CTSharkConfig gave
        // another value.
        IBULocale locale = new IBULocale();
        locale.setLocale(defaultLocale);
        IBULocaleManager.getInstance().setCurrentLocale(locale);
        // The lazy task starts last, once the locale has been chosen.
        Shark.startLazyTask();
    }

    /*
     *  @Description: UBT 初始化 UBT 全局变量，个人基础信息
     */
    public static void initUBT(Context context) {
        // Everything runs inside one try block, so an exception part way through leaves UBT only
        // partly set up, for example initialised but without global vars.
        try {
            String appId = "5188";
            String clientId = ClientID.getClientID();
            // The UBT environment is fixed to PRD whatever Env reports, unlike the crash key and
            // city params, which follow Env.
            Environment env = Environment.PRD;
            //主进程或其它进程初始化参数也略有不同
            boolean isMainProcess = AppInfoUtil.isMainProcess(context);

            /* init UBT Service. */
            UBTMobileAgent.getInstance().init(context, appId, clientId, isMainProcess, env);

            //向UBT注册全局变量，将公用信息附加在每条日志数据中
            if (context != null) {
                // Global variables are set only when context is non-null. The client id passed to
                // init above is ClientID's value now, and initNetwork later replaces it through
                // updateClientCode.
                HashMap<String, Object> globalVars = collectDeviceInfo(context);
                UBTMobileAgent.getInstance().setGlobalVars(globalVars);
            }
            // Turns off UBT's debug log warning in every environment.
            UBTInitiator.getInstance().setNeedDebugLogWarning(false);

            //打印init 日志，表示向UBT模块的信息初始化成功，排查问题方便
            LogUtil.d("BaseLib", " ======UBTInit Success==");
        } catch (Exception e) {
            //捕获日志初始化异常，防止主程序因为日志服务初始化问题而导致crash
            e.printStackTrace();
        }
    }





}
