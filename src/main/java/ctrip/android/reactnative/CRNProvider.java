/*
 * Assembles the lists a React Native host registers: native modules, CRN plugins, React packages
 * and view managers. Each list method builds a fresh ArrayList of new built-in instances, then
 * appends the extension entries supplied by CRNConfig's context config after them.
 * provideResourceModuleConfig instead builds, on first use, one static map from short resource
 * module names to package names and returns that same map on every later call.
 */
package ctrip.android.reactnative;

import com.BV.LinearGradient.LinearGradientPackage;
import com.brentvatne.react.ReactVideoViewManager;
import com.cmcewen.blurview.BlurViewPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.horcrux.svg.SvgPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.checkbox.ReactCheckBoxPackage;
import com.reactnativecommunity.imageeditor.ImageEditorPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.toolbarandroid.ReactToolbarPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import ctrip.base.ui.liveplayer.crn.CRNLivePlayerViewManager;
import ctrip.android.reactnative.packages.CRNABTestModule;
import ctrip.android.reactnative.packages.CRNBaseReactPackage;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.packages.CRNDeviceModule;
import ctrip.android.reactnative.packages.CRNHTTPClient;
import ctrip.android.reactnative.packages.CRNMobileConfigModule;
import ctrip.android.reactnative.packages.CRNNativeCall;
import ctrip.android.reactnative.packages.CRNNativeResource;
import ctrip.android.reactnative.packages.CRNPageModule;
import ctrip.android.reactnative.packages.CRNSOTPClient;
import ctrip.android.reactnative.packages.CRNScreenModule;
import ctrip.android.reactnative.packages.CRNSotpCookieModule;
import ctrip.android.reactnative.packages.CRNStorageModule;
import ctrip.android.reactnative.packages.CRNUBTModule;
import ctrip.android.reactnative.packages.RNSoundModule;
import ctrip.android.reactnative.plugins.CRNABTestPlugin;
import ctrip.android.reactnative.plugins.CRNDevPlugin;
import ctrip.android.reactnative.plugins.CRNDevicePlugin;
import ctrip.android.reactnative.plugins.CRNEncryptPlugin;
import ctrip.android.reactnative.plugins.CRNEnvPlugin;
import ctrip.android.reactnative.plugins.CRNEventPlugin;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNMobileConfigPlugin;
import ctrip.android.reactnative.plugins.CRNNotificationPlugin;
import ctrip.android.reactnative.plugins.CRNPackageInfoPlugin;
import ctrip.android.reactnative.plugins.CRNPagePlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNScreenPlugin;
import ctrip.android.reactnative.plugins.CRNScreenShotPlugin;
import ctrip.android.reactnative.plugins.CRNSotpCookiePlugin;
import ctrip.android.reactnative.plugins.CRNStoragePlugin;
import ctrip.android.reactnative.plugins.CRNToastPlugin;
import ctrip.android.reactnative.plugins.CRNToolsPlugin;
import ctrip.android.reactnative.plugins.CRNUBTPlugin;
import ctrip.android.reactnative.plugins.CRNZipPlugin;
import ctrip.android.reactnative.views.LoadingViewManager;
import ctrip.android.reactnative.views.autoHeightWebview.AutoHeightWebViewManager;
import ctrip.android.reactnative.views.htmltext.HtmlTextManager;
import ctrip.android.reactnative.views.picker.PickerViewModule;
import ctrip.android.reactnative.views.recyclerview.RecyclerHeaderViewManager;
import ctrip.android.reactnative.views.recyclerview.RecyclerViewManager;
import ctrip.android.reactnative.views.scroll.QReactScrollableViewManager;
import ctrip.android.reactnative.views.scrollview.CRNScrollParentViewManager;
import ctrip.android.reactnative.views.scrollview.CustomScrollViewManager;
import ctrip.android.reactnative.views.scrollview.ScrollFooterManager;
import ctrip.android.reactnative.views.scrollview.ScrollHeaderManager;
import ctrip.android.reactnative.views.swipeview.SwipeViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CRNProvider {

    /**
     * Each call creates new module instances bound to the given context, so modules are not shared
     * between contexts.
     */
    public static List<NativeModule> provideNativeModules(ReactApplicationContext reactContext) {

        List<NativeModule> modules = new ArrayList<>();
        // Arrays.asList returns a fixed-size list, so its items are copied into the ArrayList to
        // let the extension modules be appended afterwards.
        modules.addAll(Arrays.asList(
                new CRNNativeCall(reactContext),
                new CRNHTTPClient(reactContext),
                new CRNSOTPClient(reactContext),
                new CRNDeviceModule(reactContext),
                new CRNChannelEnv(reactContext),
                new CRNNativeResource(reactContext),
                new PickerViewModule(reactContext),
                new CRNABTestModule(reactContext),
                new CRNMobileConfigModule(reactContext),
                new CRNPageModule(reactContext),
                new CRNStorageModule(reactContext),
                new CRNUBTModule(reactContext),
                new CRNScreenModule(reactContext),
                new CRNSotpCookieModule(reactContext),
                new RNSoundModule(reactContext)
        ));

        // Extension modules come after all built-ins, so anything that walks the list in order
        // meets the built-ins first.
        modules.addAll(CRNConfig.getContextConfig().getExtNativeModules(reactContext));

        return modules;
    }

    /**
     * Plugins take no context, so each call returns a new list of fresh plugin objects.
     */
    public static List<CRNPlugin> providePlugins() {
        List<CRNPlugin> plugins = new ArrayList<>();
        plugins.addAll(Arrays.asList(
                new CRNPagePlugin(),
                new CRNABTestPlugin(),
                new CRNToastPlugin(),
                new CRNEncryptPlugin(),
                new CRNEnvPlugin(),
                new CRNLogPlugin(),
                new CRNNotificationPlugin(),
                new CRNMobileConfigPlugin(),
                new CRNDevPlugin(),
                new CRNScreenShotPlugin(),
                new CRNEventPlugin(),
                new CRNZipPlugin(),
                new CRNPackageInfoPlugin(),
                new CRNLoadingPlugin(),
                new CRNToolsPlugin(),
                new CRNUBTPlugin(),
                new CRNDevicePlugin(),
                new CRNSotpCookiePlugin(),
                new CRNStoragePlugin(),
                new CRNScreenPlugin()
        ));

        // Extension plugins from the context config are appended after the twenty built-in
        // plugins.
        plugins.addAll(CRNConfig.getContextConfig().getExtCRNPlugins());

        return plugins;
    }

    /**
     * MainReactPackage is placed first, followed by CRNBaseReactPackage and the community
     * packages, so the core packages come before everything else.
     */
    public static List<ReactPackage> provideReactPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.addAll(Arrays.asList(
                new MainReactPackage(),
                new CRNBaseReactPackage(),
                new RNCWebViewPackage(),
                new NetInfoPackage(),
                new ImageEditorPackage(),
                new CameraRollPackage(),
                new RNCViewPagerPackage(),
                new BlurViewPackage(),
                new ARTPackage(),
                new SvgPackage(),
                new BlurViewPackage(),
                new LinearGradientPackage(),
                new ReactCheckBoxPackage(),
                new RNDateTimePickerPackage(),
                new ReactToolbarPackage(),
                new AsyncStoragePackage(),
                new RNGestureHandlerPackage()
        ));
        // Extension packages from the context config are appended after all the listed packages.
        packages.addAll(CRNConfig.getContextConfig().getExtReactPackages());

        return packages;
    }

    /**
     * The map stays null until the first call to provideResourceModuleConfig and is then reused
     * for the life of the process.
     */
    private static HashMap<String, String> mResourceModuleConfigMap;

    public static HashMap<String, String> provideResourceModuleConfig() {
        // Later calls return the same HashMap instance, so any change a caller makes to it is seen
        // by every other caller.
        if (mResourceModuleConfigMap != null) {
            return mResourceModuleConfigMap;
        }
        // Keys are short resource module names, and values are the package names those resources
        // belong to.
        mResourceModuleConfigMap = new HashMap<>();
        mResourceModuleConfigMap.put("main", "ctrip.android.view");
        mResourceModuleConfigMap.put("publicproduct", "ctrip.android.publicproduct");
        //product
        mResourceModuleConfigMap.put("flight", "ctrip.android.flight");
        // Sub-modules map to a sub-package of their product; for example, "flightdispatch" maps to
        // the flight package plus ".dispatch", and "hotelmap" to the hotel package plus ".map".
        mResourceModuleConfigMap.put("flightdispatch", "ctrip.android.flight.dispatch");
        mResourceModuleConfigMap.put("flightusecar", "ctrip.android.flight.usecar");
        mResourceModuleConfigMap.put("flightpassenger", "ctrip.android.flight.passenger");

        mResourceModuleConfigMap.put("hotel", "ctrip.android.hotel");
        mResourceModuleConfigMap.put("hotelmap", "ctrip.android.hotel.map");
        mResourceModuleConfigMap.put("hotelorder", "ctrip.android.hotel.order");
        mResourceModuleConfigMap.put("hoteldetail", "ctrip.android.hotel.detail");
        mResourceModuleConfigMap.put("hoteltool", "ctrip.android.hotel.tool");
        mResourceModuleConfigMap.put("destination", "ctrip.android.destination");

        mResourceModuleConfigMap.put("qrcode", "ctrip.android.qrcode");
        mResourceModuleConfigMap.put("myctrip", "ctrip.android.myctrip");
        mResourceModuleConfigMap.put("login", "ctrip.android.login");
        mResourceModuleConfigMap.put("schedule", "ctrip.android.schedule");
        mResourceModuleConfigMap.put("schedulejan", "ctrip.android.schedule.jan");

        mResourceModuleConfigMap.put("train", "ctrip.android.train");
        mResourceModuleConfigMap.put("trainpart", "ctrip.android.train.part");

        mResourceModuleConfigMap.put("search", "ctrip.android.search");

        mResourceModuleConfigMap.put("voice", "ctrip.android.voice");
        mResourceModuleConfigMap.put("call", "ctrip.android.call");
        mResourceModuleConfigMap.put("chat", "ctrip.android.chat");
        mResourceModuleConfigMap.put("pay", "ctrip.android.pay");
        mResourceModuleConfigMap.put("translator", "ctrip.android.translator");
        mResourceModuleConfigMap.put("webdav", "ctrip.android.webdav");
        mResourceModuleConfigMap.put("customerservice", "ctrip.android.customerservice");

        mResourceModuleConfigMap.put("tour", "ctrip.android.tour");

        mResourceModuleConfigMap.put("debug", "ctrip.android.debug");

        // The "crn" key maps to the package that holds this class.
        mResourceModuleConfigMap.put("crn", "ctrip.android.reactnative");

        return mResourceModuleConfigMap;
    }

    /**
     * Each call builds new view manager instances; the context is used only when asking the config
     * for extension managers.
     */
    public static List<ViewManager> provideViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewList = new ArrayList<>();
        // These are the built-in custom views, covering HTML text, swipe, loading, recycler lists,
        // scroll containers with headers and footers, video, auto-height web view and live player.
        viewList.addAll(Arrays.asList(
                new HtmlTextManager(),
                new SwipeViewManager(),
                new LoadingViewManager(),
                new RecyclerHeaderViewManager(),
                new RecyclerViewManager(),
                new QReactScrollableViewManager(),
                new ReactVideoViewManager(),
                new CustomScrollViewManager(),
                new ScrollHeaderManager(),
                new ScrollFooterManager(),
                new AutoHeightWebViewManager(),
                new CRNScrollParentViewManager(),
                new CRNLivePlayerViewManager()
        ));

        // Extension view managers from the context config are appended after the thirteen
        // built-ins.
        viewList.addAll(CRNConfig.getContextConfig().getExtViewManagers(reactContext));

        return viewList;
    }
}
