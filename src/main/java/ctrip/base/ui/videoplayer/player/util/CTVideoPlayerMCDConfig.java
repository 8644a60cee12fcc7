/*
 * Reads player settings from the "platform" mobile config category, parsed as JSON, and caches
 * some of them in static fields. initPlayerConfigModel parses once and sets hasInit only after
 * every key has been read. getAVideoEdgeAdaptRatio, getPreloadStartTimeSpace and
 * isVideoCacheNotSupportPause reset hasInit and force a reread while their field still holds its
 * unset sentinel (negative or null). The disk cache getters load only while hasInit is false. The
 * other three boolean checks skip the cache and parse the config on every call.
 */
package ctrip.base.ui.videoplayer.player.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

public class CTVideoPlayerMCDConfig {
    /**
     * Set only after a full successful parse; a missing config model leaves it false, so the next
     * getter tries again.
     */
    private static boolean hasInit = false;
    private static long preloadStartSpaceTimestamp = -1; // 3000
    private static double videoEdgeAdaptRatio = -1;// 0.8
    private static Boolean videoCacheReadSourceAsyncTest;
    private static Boolean videoCacheNotSupportPause;
    /**
     * Zero until the config supplies a value; the getters return this zero rather than a fallback.
     */
    private static int diskCacheLength = 0;
    private static int diskCacheCount = 0;

    public static double getAVideoEdgeAdaptRatio() {
        // -1 means not yet read. A configured 0 is not below zero, so it is not reread, but it
        // still returns the 0.8 fallback below.
        if (videoEdgeAdaptRatio < 0D) {
            hasInit = false;
            initPlayerConfigModel();
        }

        if (videoEdgeAdaptRatio > 0D)
            return videoEdgeAdaptRatio;

        return 0.8D;
    }

    public static int getDiskCacheCount() {
        if (!hasInit) {
            initPlayerConfigModel();
        }
        return diskCacheCount;
    }

    public static int getDiskCacheLength() {
        if (!hasInit) {
            initPlayerConfigModel();
        }
        return diskCacheLength;
    }

    /**
     * preloadStartSpaceTimestamp小于0时，则重新读取mcd
     */
    public static long getPreloadStartTimeSpace() {
        // Any negative value forces a reread; 0 counts as a configured value and is returned as
        // is.
        if (preloadStartSpaceTimestamp < 0) {
            hasInit = false;
            initPlayerConfigModel();
        }

        if (preloadStartSpaceTimestamp >= 0) {
            return preloadStartSpaceTimestamp;
        } else {
            return 3000;
        }
    }

    public static void initPlayerConfigModel() {
        if (hasInit) {
            return;
        }

        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("platform");
            if (mobileConfigModel == null) {
                return;
            }
            JSONObject jsonObject = JSON.parseObject(mobileConfigModel.configContent);
            if (jsonObject == null) return;
            if (jsonObject.containsKey("preloadStartTimeSpace")) {
                // The cast binds before the multiply, so the fraction is dropped first: 2.5
                // becomes 2 and then 2000 ms, while 0.5 becomes 0.
                preloadStartSpaceTimestamp = (int) jsonObject.getDouble("preloadStartTimeSpace").doubleValue() * 1000;
            }

            if (jsonObject.containsKey("A_videoEdgeAdaptRatio")) {
                videoEdgeAdaptRatio = jsonObject.getDouble("A_videoEdgeAdaptRatio");
            }

            if (jsonObject.containsKey("videoCacheNotSupportPause")) {
                videoCacheNotSupportPause = jsonObject.getBoolean("videoCacheNotSupportPause");
            }

            if (jsonObject.containsKey("videoCacheReadSourceAsyncTest")) {
                videoCacheReadSourceAsyncTest = jsonObject.getBoolean("videoCacheReadSourceAsyncTest");
            }

            if (jsonObject.containsKey("diskCacheLength")) {
                diskCacheLength = jsonObject.getIntValue("diskCacheLength");
            }

            if (jsonObject.containsKey("diskCacheCount")) {
                diskCacheCount = jsonObject.getIntValue("diskCacheCount");
            }

            // Reached only after every key is read. If an exception occurs midway, the fields
            // assigned so far stay set but hasInit stays false, so the next call parses again.
            hasInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            hasInit = false;
        }
    }

    /**
     * Defaults to true when the config or its content is absent, the key is missing, or parsing or
     * unboxing the value throws.
     */
    public static boolean isLoadErrorHandDefault() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("platform");
            if (mobileConfigModel == null || mobileConfigModel.configContent == null) {
                return true;
            }

            JSONObject jsonObject = JSON.parseObject(mobileConfigModel.configContent);
            if (jsonObject.containsKey("isLoadErrorHandDefault")) {
                return jsonObject.getBoolean("isLoadErrorHandDefault");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns false unless the config explicitly sets closeMutexObserver; absence or any exception
     * gives false.
     */
    public static boolean isMCDCloseMutexObserver() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("platform");
            if (mobileConfigModel == null || mobileConfigModel.configContent == null) {
                return false;
            }

            JSONObject jsonObject = JSON.parseObject(mobileConfigModel.configContent);
            if (jsonObject.containsKey("closeMutexObserver")) {
                return jsonObject.getBoolean("closeMutexObserver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same pattern, read fresh on every call and false by default.
     */
    public static boolean isPingEveryTime() {
        try {

            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("platform");
            if (mobileConfigModel == null || mobileConfigModel.configContent == null) {
                return false;
            }

            JSONObject jsonObject = JSON.parseObject(mobileConfigModel.configContent);
            if (jsonObject.containsKey("isPingEveryTime")) {
                return jsonObject.getBoolean("isPingEveryTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isVideoCacheNotSupportPause() {
        // Null means the key was never read, so while the config lacks it, each call runs a full
        // reparse.
        if (videoCacheNotSupportPause == null) {
            hasInit = false;
            initPlayerConfigModel();
        }

        if (videoCacheNotSupportPause == null)
            return false;
        return videoCacheNotSupportPause;
    }

    /**
     * Unlike the other cached getters, this never triggers a load; it reports false until another
     * getter has run initPlayerConfigModel.
     */
    public static boolean isVideoCacheReadSourceAsyncTest() {
        if (videoCacheReadSourceAsyncTest == null)
            return false;
        return videoCacheReadSourceAsyncTest;
    }

}
