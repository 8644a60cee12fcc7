/*
 * Debug and test-environment helpers for the hybrid web container. They inject a tracking script
 * into pages, prompt to install a certificate, toast package download results, and warn when a
 * domestic host is loaded while overseas URLs are in force. Each method is a standalone static
 * entry point. Env checks decide whether anything happens, and UI work is posted to the main
 * thread through ThreadUtils.runOnUiThread.
 */
package ctrip.android.view.h5v2.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageModel;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.OverSeaSupportManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class H5DebugTool {

    public static void injectCqpoint(H5WebView webView) {
        // The flag is true when Env.isProEnv() is false, so injection happens only outside
        // production.
        boolean isProductEnv = !Env.isProEnv();
        if (isProductEnv){

            // The IIFE appends a script tag to head so the page loads the tracking script itself;
            // the listener only logs what the evaluation returns.
            webView.getLoadJsHolder().asyncExcuteJS("javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);" + "var script = document.createElement('script');"
                    + "script.src = '" + "https://static.example/code/ubt/cqpoint.js" + "';" +
                    "parent.appendChild(script);" +
                    "})()", new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    LogUtil.e("hybrid cqpoint:" + result);
                }
            });
        }
    }

    /**
     * Records the user's choice per host in shared preferences, under the key fHost. The positive
     * button opens the certificate URL through a browsable VIEW intent, so context must be able to
     * start activities.
     */
    public static void showInstallCerDialog(String fHost, Fragment fragment, final Context context) {
        HybridConfigV2.getHybridViewConfig().showDialog(fragment, "SSLDialog", "当前网站的证书来自不可信任的授权中心，需安装证书，是否安装？", "安装", "取消", new HybridConfigV2.DialogClickListener() {
            @Override
            public void onPositive() {
                SharedPreferenceUtil.putBoolean(fHost, true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://cert-site.example/chapter1/root.cer"));
                context.startActivity(intent);
            }

            @Override
            public void onNegative() {
                SharedPreferenceUtil.putBoolean(fHost, false);
            }
        });
        // Runs as soon as showDialog returns, so fHost is stored as true before any button is
        // pressed; onNegative later overwrites it with false.
        SharedPreferenceUtil.putBoolean(fHost, true);
    }

    public static void showDownloadTips(final PackageModel model, final ctrip.android.pkg.Error error) {
        // Toasts appear only when Env.isProductEnv() is false.
        boolean isAppDebug = !Env.isProductEnv();
        if (isAppDebug) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message starts with the product name in brackets and an
                    // incremental-download label. It then adds the domain and code on failure, or
                    // the package URL on success; a null error is the success case.
                    String tips = "【" + model.productName + "】增量下载:";
                    if (error != null) {
                        tips = tips + "失败--domain:" + error.domain + ", code:" + error.code;
                    } else {
                        tips = tips + "成功！(" + model.pkgURL + ")";
                    }
                    Toast.makeText(FoundationContextHolder.getContext(), tips, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Only online HTTP URLs are checked, and only while overseas URLs are in use. A host ending in
     * ".home-site.example" always produces a dev trace, while the dialog with a copy button
     * appears only in the test environment.
     */
    public static void alertUsingOverSeaURLForTrip(final String url, final Activity currentActivity) {
        boolean isHTTPURL = CtripURLUtil.isOnlineHTTPURL(url);
        if (!isHTTPURL) {
            return;
        }

        if (OverSeaSupportManager.getInstance().isUsingOverSeaUrl()) {
            try {
                // The URL is trimmed first because URI throws on surrounding whitespace, and the
                // outer catch would then skip both the alert and the trace.
                URI uri = new URI(url.trim());
                final String host = uri.getHost();
                if (!StringUtil.emptyOrNull(host) && host.endsWith(".home-site.example")) {
                    boolean shouldAlert = Env.isTestEnv();
                    if (shouldAlert) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This runnable executes after the outer try has returned, so it
                                // needs its own catch for failures while building or showing the
                                // dialog.
                                try {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity);
                                    alert.setMessage("当前url是国内地址，为了合规，请使用海外地址 \r\n" + url);
                                    alert.setPositiveButton("CopyURL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Reaches the clipboard through the application
                                            // context from FoundationContextHolder; a null service
                                            // skips the copy but still dismisses the dialog.
                                            ClipboardManager cm = (ClipboardManager) FoundationContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (cm != null) {
                                                cm.setText(url);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.create().show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    // Tracing sits outside the shouldAlert check, so every matching URL is
                    // reported in any environment.
                    Map<String, String> extend_params = new HashMap<>();
                    extend_params.put("url", url);
                    UBTLogUtil.logDevTrace("o_domestic_url_trip", extend_params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
