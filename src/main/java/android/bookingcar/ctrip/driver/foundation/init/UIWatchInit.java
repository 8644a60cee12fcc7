/*
 * Sets up the UI watch monitor for the app. It builds a config that skips CRN container
 * activities, turns monitoring on only when LogUtil.xlgEnabled() is true, and excludes one
 * blacklisted activity. It then starts CTUIWatch with a result callback and registers a provider
 * for the page-check script. Any exception stops the rest of the setup and is only printed.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import android.app.Application;
import android.text.TextUtils;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchCallback;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.apm.uiwatch.WebviewWatchExecutor;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.HashSet;

/**
 * UI Watch 初始化
 *
 */

public class UIWatchInit {

    public static void init(Application app) {
        try {
            CTUIWatch.CTUIWatchConfigBuilder builder  = new CTUIWatch.CTUIWatchConfigBuilder();
            builder.addSkipClass(CRNBaseActivity.class);

            // 打开关闭UIWatch
            builder.setEnabled(LogUtil.xlgEnabled());
            HashSet<String> blackList = new HashSet<>();
            // 黑名单不参与UIWatch监控
            blackList.add("sdk.meizu.auth.ui.AuthActivity");
            builder.setBlackList(blackList);
            // 初始化
            CTUIWatch.getInstance().init(app, builder.build(), new WatchCallback() {
                @Override
                public void callback(final WatchEntry entry) {
                    // Null entries and entries with a non-empty error type produce nothing, so
                    // only successful measurements are reported.
                    if (entry != null && TextUtils.isEmpty(entry.getErrorType())) {

                        if (LogUtil.xlgEnabled()) {
                            // Display time in seconds, treating the stamps as milliseconds. For
                            // example, start 1000, finish 2500 and offset 200 give (2500 - 1000 +
                            // 200) / 1000 = 1.7.
                            final float startUpTime = (entry.getFinishTime() - entry.getStartTime() + entry.getTimeOffset()) / 1000f;
                            CommonUtil.showDebugToast(new LogUtil.DebugLogProvider() {
                                @Override
                                public String getLogStr() {
                                    return entry.getPageType() + "页面显示时间：" + startUpTime + "秒,检测了" + entry.getCheckTimes() + "次";
                                }
                            });
                        }
                    }

                }

                @Override
                public void startCheck() {

                }
            });

            CTUIWatch.getInstance().setUIWatchJsProvider(new WebviewWatchExecutor.UIWatchJSProvider() {
                @Override
                public String getWatchJs() {
                    // The install runs before the path is built so the h5_common files are in
                    // place to be read. The provider returns null, not an empty string, when
                    // uiwatch.js is missing.
                    PackageInstallManager.installPackageForProduct("h5_common");
                    String watchPath = PackageUtil.getHybridModuleDirectoryPath("h5_common") + "/uiwatch.js";
                    File f = new File(watchPath);
                    if (f.exists()) {
                        return FileUtil.file2String(f);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

}
