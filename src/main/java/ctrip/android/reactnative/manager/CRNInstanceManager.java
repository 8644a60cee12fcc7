/*
 * Static helpers for the React instances of CRN pages. createBusinessInstance fills a
 * CRNInstanceInfo with the in-use package IDs of the product and rn_common and the executor type,
 * builds the instance on the calling thread, then sets its state from whether the product is
 * installed. preloadReactInstanceBusiness builds an instance only when the cache has no match and
 * hands it to CRNInstanceCacheManager. The other helpers check readiness, send device events to
 * JS, install rn_common, and on a fatal error mark an instance Error and remove the product's
 * files.
 */
package ctrip.android.reactnative.manager;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.UUID;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.foundation.util.LogUtil;

/**
 * Builds the React instances of CRN pages (over CRNProvider's packages, with CRNErrorHandler's
 * native exception handler), preloads them into CRNInstanceCacheManager, and sends them device
 * events.
 */
public class CRNInstanceManager {

    private static final String RN_COMMON = "rn_common";

    /**
     * A new instance for the page at crnurl, loaded with the installed packages of its product and of
     * rn_common: Ready when its product is installed, else Error.
     */
    public static ReactInstanceManager createBusinessInstance(CRNURL crnurl) {
        CRNInstanceInfo info = new CRNInstanceInfo();
        // A random ID tells instances apart, even two built for the same URL.
        info.instanceID = UUID.randomUUID().toString();
        info.businessURL = crnurl.urlStr;
        info.inUseProductName = crnurl.getProductName();
        info.inUseProductPkgId = PackageUtil.inUsePkgIdForProduct(info.inUseProductName);
        info.inUseCommonPkgId = PackageUtil.inUsePkgIdForProduct(RN_COMMON);
        info.buCommonDependenciesList = crnurl.getDependencyPackagesList();
        info.jsExecutorType = CRNJSExecutorManager.INSTANCE().getJSExecutorTypeForProduct(crnurl);
        info.extroInfo = new HashMap<>();
        // The state is Loading while the constructor runs; only instanceState changes afterwards.
        info.instanceState = CRNInstanceState.Loading;
        info.originalInstanceStatus = CRNInstanceState.Loading;
        ReactInstanceManager manager = new ReactInstanceManager(CRNConfig.getContextConfig().getApplication(),
                CRNProvider.provideReactPackages(), info, true, CRNErrorHandler.getNativeExceptionHandler());
        info.commonInstanceLoadFinishTime = System.currentTimeMillis();
        // The state is set after construction, so an instance is built even for a product that is
        // not installed; CRNBaseFragment reports that Error as fatal.
        info.instanceState = hasCRNPage(crnurl) ? CRNInstanceState.Ready : CRNInstanceState.Error;
        return manager;
    }

    /** Builds an instance for crnurl ahead of its page; a shared one may serve any page of the product. */
    public static void preloadReactInstanceBusiness(CRNURL crnurl, boolean isShared) {
        if (crnurl == null || TextUtils.isEmpty(crnurl.getProductName())) {
            return;
        }
        // With onlyCheck true, a matching cached instance stays where it is and nothing is built.
        // Repeated preloads of a product therefore add no second instance for the same executor
        // while the first is unused.
        if (CRNInstanceCacheManager.getInstanceIfExist(crnurl, CRNJSExecutorManager.INSTANCE().getJSExecutorTypeForProduct(crnurl), true) != null) {
            return;
        }
        ReactInstanceManager manager = createBusinessInstance(crnurl);
        // extroInfo is created in createBusinessInstance, so it is never null here.
        manager.getCRNInstanceInfo().extroInfo.put("isShared", isShared);
        // Caching may destroy the oldest cached instance when the list goes over its limit.
        CRNInstanceCacheManager.cacheInstance(manager);
    }

    public static boolean isReactInstanceReady(ReactInstanceManager manager) {
        // Being Ready is not enough: the instance must also not be destroyed and must already have
        // a React context.
        return manager != null && !manager.isReactInstanceDestroyed() && manager.getCurrentReactContext() != null
                && manager.getCRNInstanceInfo() != null && manager.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready;
    }

    /** Whether the product of crnurl is installed, so that its page can open. */
    public static boolean hasCRNPage(CRNURL crnurl) {
        // A null product name counts as not installed.
        return crnurl != null && crnurl.getProductName() != null && PackageUtil.getInUsePackageIfo(crnurl.getProductName()) != null;
    }

    public static void emitDeviceEventMessage(ReactInstanceManager manager, String eventName, WritableMap data) {
        // The event is dropped when there is no React context yet or the name is empty.
        if (manager == null || manager.getCurrentReactContext() == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        manager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    /** Installs rn_common, which every business bundle needs. */
    public static void checkAndInstallCommonJS() {
        PackageInstallManager.installPackageForProduct(RN_COMMON);
    }

    /**
     * Swaps in the rn_common built for performance tests before next runs. No such build is served
     * beside the installed one, so the installed rn_common is used and next runs at once.
     */
    public static void fetchAndReplacePerformRNCommon(Runnable next) {
        if (next != null) {
            next.run();
        }
    }

    /**
     * A JS fatal error in a business product: the instance is no longer used and the product's
     * installed files are removed, so that the next open installs them anew.
     *
     * @return true when the error belongs to a business product (not rn_common)
     */
    public static boolean deleteDirWhenError(String errorMessage, String productName, ReactInstanceManager manager) {
        if (manager != null && manager.getCRNInstanceInfo() != null) {
            manager.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
        }
        // The instance is already marked Error even when false is returned. For example,
        // "rn_common" or "RN_COMMON" returns false and deletes nothing.
        if (TextUtils.isEmpty(productName) || RN_COMMON.equalsIgnoreCase(productName)) {
            return false;
        }
        LogUtil.e("CRN", "delete " + productName + " after error: " + errorMessage);
        PackageUtil.cleanWebappWorkDir(productName);
        return true;
    }
}
