/*
 * Keeps, per page id, the product names whose packages are worth downloading ahead of time, and
 * drives that download at app start. requestRecommendPackagesIfNeed posts one request for
 * recommendations. Its response fills preDownloadPageMap from statisticsMap and
 * preDownloadPageMapFormConfig from mobile config, then merges the home page's products, a capped
 * list of most-used products and the auto-download page's products into one set.
 * preDownloadTopUsePackages downloads that set one product at a time after a short delay and logs
 * a metric for it. Callers reach the single shared instance through INSTANCE() and read the stored
 * sets through the getRelatedPackageName methods.
 */
package ctrip.android.pkg;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PackagePreLoadManager {
    /**
     * Maps a page id to product codes, filled from the server response. Once it holds any entry,
     * requestRecommendPackagesIfNeed stops requesting.
     */
    private Map<String, Set<String>> preDownloadPageMap = new HashMap<>();
    /**
     * Same shape, but filled only from the CTPackageBusinessConfigAndroid mobile config and read
     * only through getRelatedPackageNameFromConfig.
     */
    private Map<String, Set<String>> preDownloadPageMapFormConfig = new HashMap<String, Set<String>>();

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and once,
     * with the JVM's class initialization guarding it.
     */
    public static PackagePreLoadManager INSTANCE() {
        return InstanceHolder.instance;
    }

    private int getMaxRecommendTopCountFromMobileConfig() {
        int maxCount = 5; // 默认配置
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager
                .getMobileConfigModelByCategory("RecommendAndPVPreDownloadCount");
        if (mobileConfigModel != null) {
            JSONObject config = mobileConfigModel.configJSON();
            if (config != null) {
                // Keeps the default of 5 when the category, its JSON or the recommendCount key is
                // absent.
                maxCount = config.optInt("recommendCount", maxCount);
            }
        }
        return maxCount;
    }

    /**
     * Static, so one page id is shared across the process. It must be set before the
     * recommendation response arrives to have any effect.
     */
    private static String autoDownloadPageId;

    public static void setAutoDownloadPageId(String pageId) {
        autoDownloadPageId = pageId;
    }

    private PackagePreLoadManager() {
    }

    public String getPageIDForActivity(Activity activity) {
        return FoundationContextHolder.getPageIDForActivity(activity);
    }

    /**
     * productName does not affect the result. With isCurrentPageActivity true it returns the
     * current activity's page id, and if there is no current activity it returns "" without trying
     * the last page id. With false it returns the last activity page id, or "" if there is none.
     */
    public String getPageIDForProductName(String productName, boolean isCurrentPageActivity) {
        if (isCurrentPageActivity && FoundationContextHolder.getCurrentActivity() != null) {
            return getPageIDForActivity(FoundationContextHolder.getCurrentActivity());
        } else if (!isCurrentPageActivity && FoundationContextHolder.getLastActivityPageId() != null) {
            return FoundationContextHolder.getLastActivityPageId();
        }
        return "";
    }

    public Set<String> getRelatedPackageName(Activity activity) {
        String pageID = getPageIDForActivity(activity);
        // Returns the stored set itself, not a copy, so a caller that changes it changes what
        // later calls see. Null means the page has no entry.
        if (preDownloadPageMap.containsKey(pageID)) {
            return preDownloadPageMap.get(pageID);
        }
        return null;
    }

    /**
     * 根据页面id获取关联的业务包名
     *
     * @param pageId
     * @return
     */
    public Set<String> getRelatedPackageName(String pageId) {

        if (preDownloadPageMap.containsKey(pageId)) {
            return preDownloadPageMap.get(pageId);
        }
        return null;
    }

    public Set<String> getRelatedPackageNameFromConfig(String pageId) {
        // Reads only the config-sourced map; server-sourced entries for the same page are not
        // merged in.
        if (preDownloadPageMapFormConfig.containsKey(pageId)) {
            return preDownloadPageMapFormConfig.get(pageId);
        }
        return null;
    }

    public void preDownloadTopUsePackages(final Set<String> downloadPkgs) {
        // Does nothing for null or empty input.
        if (downloadPkgs == null || downloadPkgs.size() == 0) {
            return;
        }
        // Every step of the chain shares this iterator, so downloadPkgs must not change
        // structurally until the chain ends, or the next call to next() can fail.
        final Iterator<String> iterator = downloadPkgs.iterator();
        // Each call downloads one product, and the listener calls run() again after handling the
        // result. Products therefore download one after another, and the chain ends once the
        // iterator is exhausted.
        final Runnable downloadNext = new Runnable() {
            @Override
            public void run() {
                if (!iterator.hasNext()) {
                    return;
                }
                String productName = iterator.next();
                PackageManager.preDownloadPackageForProduct("appLaunch", productName, new PackageDownloadListener() {
                    @Override
                    public void onPackageDownloadCallback(PackageModel packageInfo, Error error) {
                        // When isInvoked() reports true, the callback returns without calling the
                        // base handler or advancing the chain.
                        if (isInvoked())
                            return;
                        super.onPackageDownloadCallback(packageInfo, error);
                        run();
                    }
                });
            }
        };
        // 1.5秒后再开始下载
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                downloadNext.run();
            }
        }, 1500L);
        // The metric is logged right away with an empty download page, before any download has
        // started or finished.
        preLogTrace(downloadPkgs, "");
    }

    /**
     * Logs only for a non-empty set. The metric value is the set size, and productName carries the
     * names as an array.
     */
    public void preLogTrace(Set<String> downloadPkgs, String downloadPage) {
        // 预下载包日志
        if (downloadPkgs != null && downloadPkgs.size() > 0) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> it = downloadPkgs.iterator();
            while (it.hasNext()) {

                String element = it.next();
                builder.append(element);
                builder.append(",");
            }
            Map<String, Object> map = new HashMap<>();
            map.put("productName", downloadPkgs.toArray());
            map.put("downloadPage", downloadPage);
            UBTLogUtil.logMetric("o_h5_auto_pre_download", downloadPkgs.size(), map);
        }
    }

    /**
     * 请求首页推荐的包
     */
    public void requestRecommendPackagesIfNeed() {
        // The guard only trips after a response has stored at least one page entry. A failed
        // request, or a response with no statisticsMap data, lets the next call request again.
        if (preDownloadPageMap.size() > 0) {
            // 只请求一次
            return;
        }
        final int maxTopCount = getMaxRecommendTopCountFromMobileConfig();
        com.alibaba.fastjson.JSONObject postJSON = new com.alibaba.fastjson.JSONObject();
        postJSON.put("platform", "android");
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequestForJson("/18088/json/getRecommendPackagesV3", postJSON)
                .setBadNetworkConfig(new BadNetworkConfig(true))
                .setCallbackToMainThread(false);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onError(CTHTTPError error) {
                LogUtil.e("error when requestRecommendPackagesIfNeed:" + error.exception.getMessage());

            }

            @Override
            public void onResponse(CTHTTPResponse<com.alibaba.fastjson.JSONObject> response) {
                com.alibaba.fastjson.JSONObject responseBean = response.responseBean;
                // Each key of statisticsMap is a page id whose data array lists products; pages
                // without an object or a data array are skipped.
                com.alibaba.fastjson.JSONObject statisticsMap = responseBean.getJSONObject("statisticsMap");
                if (statisticsMap != null) {
                    Iterator<String> it = statisticsMap.keySet().iterator();
                    while (it.hasNext()) {
                        String pageId = it.next();
                        com.alibaba.fastjson.JSONObject pageJsonObj = statisticsMap.getJSONObject(pageId);
                        if (pageJsonObj == null) {
                            continue;
                        }
                        JSONArray pageData = pageJsonObj.getJSONArray("data");
                        if (pageData == null) {
                            continue;
                        }
                        for (int i = 0; i < pageData.size(); i++) {
                            com.alibaba.fastjson.JSONObject pkgInfo = pageData.getJSONObject(i);
                            if (pkgInfo == null) {
                                continue;
                            }
                            // A missing productCode arrives as null and is still stored in the
                            // page's set.
                            String pkg = pkgInfo.getString("productCode");
                            saveRelatedPackageName(pageId, pkg);
                        }

                    }
                }
                // 从mobileconfig获取页面的关联包
                CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager
                        .getMobileConfigModelByCategory("CTPackageBusinessConfigAndroid");
                // Each config key is a page id mapped to an array of product names; non-array
                // values and empty arrays are ignored.
                if (mobileConfigModel != null) {
                    JSONObject config = mobileConfigModel.configJSON();
                    if (config != null) {
                        Iterator<String> it = config.keys();
                        while (it.hasNext()) {
                            String pageID = it.next();
                            org.json.JSONArray packArray = config.optJSONArray(pageID);
                            if (packArray != null && packArray.length() > 0) {
                                for (int i = 0; i < packArray.length(); i++) {
                                    saveRelatedPackageNameFromConfig(pageID, packArray.optString(i));
                                }
                            }
                        }
                    }
                }
                //组装想要下载的包
                JSONArray originPackages = response.responseBean.getJSONArray("usePackages");
                // Filled from usePackages in response order, skipping empty codes. The loop stops
                // once the set holds maxTopCount names, and duplicates do not grow the set. With a
                // cap of 5 and codes A, A, B, C, D, E, F, it stops after E and F is dropped.
                Set<String> recommendProductNames = new HashSet<>();
                if (originPackages != null) {
                    for (int i = 0; i < originPackages.size(); i++) {
                        String productCode = originPackages.getJSONObject(i).getString("productCode");
                        if (!TextUtils.isEmpty(productCode))
                            recommendProductNames.add(productCode);
                        if (recommendProductNames.size() >= maxTopCount) {
                            break;
                        }
                    }
                }
                // 自动下载页面的关联包
                if (!TextUtils.isEmpty(autoDownloadPageId)) {
                    // The cap applies only to usePackages. The auto-download page's products and
                    // the home products are added afterwards, so the final set can exceed
                    // maxTopCount.
                    Set<String> relatedPackageName = getRelatedPackageName(autoDownloadPageId);
                    if (relatedPackageName != null)
                        recommendProductNames.addAll(relatedPackageName);
                }
                // 首页热门的包
                Set<String> firstHomeShowPkg = getRelatedPackageName("home");
                Set<String> downloadPkgs = new HashSet<>();
                if (firstHomeShowPkg != null) {
                    downloadPkgs.addAll(firstHomeShowPkg);
                }
                // 加入常用的推荐包
                downloadPkgs.addAll(recommendProductNames);
                // Logged once per response with the home products and the full merged set.
                Map<String, Object> map = new HashMap<>();
                map.put("products", (firstHomeShowPkg != null ? firstHomeShowPkg.toString() : ""));
                map.put("topUsePackages", downloadPkgs.toString());
                UBTLogUtil.logMetric("o_package_recommend_home_response", 1, map);
                // Starts the delayed one-by-one download of the merged set.
                preDownloadTopUsePackages(downloadPkgs);

            }
        });
    }

    /**
     * 保存推荐的关联包名
     *
     * @param pageID
     * @param pkgName
     */
    public void saveRelatedPackageName(String pageID, String pkgName) {
        // Creates the set on the first use of a page id; a duplicate name collapses into the
        // existing HashSet entry.
        Set<String> pkgSet = preDownloadPageMap.get(pageID);
        if (pkgSet == null) {
            pkgSet = new HashSet<String>();
            preDownloadPageMap.put(pageID, pkgSet);
        }

        pkgSet.add(pkgName);
    }

    public void saveRelatedPackageNameFromConfig(String pageID, String pkgName) {
        // Same lazy creation as saveRelatedPackageName, but into the config map, so the two
        // sources stay separate.
        Set<String> pkgSet = preDownloadPageMapFormConfig.get(pageID);
        if (pkgSet == null) {
            pkgSet = new HashSet<String>();
            preDownloadPageMapFormConfig.put(pageID, pkgSet);
        }

        pkgSet.add(pkgName);
    }

    private static class InstanceHolder {
        public static final PackagePreLoadManager instance = new PackagePreLoadManager();
    }
}
