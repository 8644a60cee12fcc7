/*
 * Gives JS two device helpers through the plugin bridge: copying text to the clipboard and
 * checking whether another app is installed. Each reads one string from param first. A missing
 * value answers a failure map with a message; otherwise it answers a success map, and the install
 * check also passes its boolean to gotoCallback.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * Small device tools for JS (plugin "Tools").
 */
public class CRNToolsPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Tools";
    }

    /**
     * Puts param.content on the clipboard.
     */
    @CRNPluginMethod("copyToClipboard")
    public void copyToClipboard(Activity activity, String function, ReadableMap param, Callback callback) {
        // A null param map and a null result from checkValidString both end in the "content is
        // empty" failure.
        String content = param == null ? null : CRNPluginManager.checkValidString(param, "content");
        if (content == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "content is empty"));
            return;
        }
        // The context comes from FoundationContextHolder, not from the activity argument, so the
        // copy does not depend on activity being non-null.
        ClipboardManager clipboard = (ClipboardManager) FoundationContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null and only the plain text is kept; it replaces whatever was on
        // the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
    }

    /**
     * Answers whether the app of param.packageName is installed.
     */
    @CRNPluginMethod("checkAppInstallStatus")
    public void checkAppInstallStatus(Activity activity, String function, ReadableMap param, Callback callback) {
        String packageName = param == null ? null : CRNPluginManager.checkValidString(param, "packageName");
        if (packageName == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "packageName is empty"));
            return;
        }
        // The installed-or-not answer follows the success map in the gotoCallback call; for an
        // installed package it is true.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), DeviceUtil.isAppInstalled(FoundationContextHolder.getContext(), packageName));
    }
}
