/*
 * Holds process-wide static strings for the H5 layer: the URLs of the currently visible hybrid and
 * CRN views, and two H5 callback strings. It also forwards a request to clear old package data.
 * Nothing here is synchronized. The callback strings start as "", while both URL fields start as
 * null until set.
 */
package ctrip.android.view.h5v2;

import ctrip.android.pkg.PackageCacheManager;

public class H5Global {
    public static String h5CallbackOnReceiveData = "";
    public static String h5WebViewCallbackString = "";

    public static void doHybridPackageOptIfNeed() {
        // Whether anything is removed is decided inside PackageCacheManager.
        PackageCacheManager.removeOldPackageDataIfNeed();
    }

    public static String getGlobalVisiableCRNViewURL() {
        return globalVisiableCRNViewURL;
    }

    public static String getGlobalVisiableHybridViewURL() {
        return globalVisiableHybridViewURL;
    }

    public static String getH5CallbackOnReceiveData() {
        return h5CallbackOnReceiveData;
    }

    public static String getH5WebViewCallbackString() {
        return h5WebViewCallbackString;
    }

    public static void setGlobalVisiableCRNViewURL(String globalVisiableCRNViewURL) {
        H5Global.globalVisiableCRNViewURL = globalVisiableCRNViewURL;
    }

    public static void setGlobalVisiableHybridViewURL(String globalVisiableHybridViewURL) {
        H5Global.globalVisiableHybridViewURL = globalVisiableHybridViewURL;
    }

    public static void setH5CallbackOnReceiveData(String h5CallbackOnReceiveData) {
        H5Global.h5CallbackOnReceiveData = h5CallbackOnReceiveData;
    }

    public static void setH5WebViewCallbackString(String h5WebViewCallbackString) {
        H5Global.h5WebViewCallbackString = h5WebViewCallbackString;
    }

    private static String globalVisiableHybridViewURL;

    private static String globalVisiableCRNViewURL;
}
