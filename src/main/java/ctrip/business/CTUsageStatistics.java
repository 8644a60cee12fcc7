/*
 * Reports app launch, app usage duration and per-page stay duration as analytics metrics through
 * UBTLogUtil.logMetric. sendLaunch stores the launch type, URL and source via setGlobalLaunchInfo.
 * sendDuration and sendPageDuration attach those stored values to their own reports, so before any
 * launch call they carry empty strings. pageChangeTrigger keeps a sliding window of previous page,
 * current page and start timestamp across calls, closing the current page's interval on each
 * change. All of this state lives in plain, unsynchronized fields of one shared singleton.
 */
package ctrip.business;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用启动、使用时长和页面停留时长的统计上报
 */
public class CTUsageStatistics {

    /**
     * Key in the ConfigSetting group that holds the version code recorded at the last launch where
     * it changed.
     */
    private static final String APPVERSIONKEY = "app_version";

    private static final String TAG = "CTUsageStatistics";

    private String mLaunchType = "";
    private String mUrl = "";
    private String mSource = "";

    /**
     * Page IDs start as undefine and timestamps as -1; a currentPageStartTs of -1 means no page
     * has been seeded yet.
     */
    private String pre_page = "undefine";
    private String current_page = "undefine";
    private String next_page = "undefine";
    private long currentPageStartTs = -1;
    private long currentPageEndTs = -1;


    public static CTUsageStatistics getInstance() {
        return CTUsageStatisticsHolder.INSTANCE;
    }

    private static class CTUsageStatisticsHolder {
        private static final CTUsageStatistics INSTANCE = new CTUsageStatistics();
    }


    public String formatActivityReferer(Activity activity) {

        String activityClassName = "ctrip.android.view";
        if (null == activity) {
            return activityClassName;
        }
        if (null != activity.getReferrer()) {
            activityClassName = activity.getReferrer().toString();
            if (!TextUtils.isEmpty(activity.getPackageName())
                    && activityClassName.indexOf(activity.getPackageName()) == -1) {
                if (activityClassName.indexOf("//") != -1) {
                    String[] referStr = activityClassName.split("//");
                    if (referStr != null && referStr.length >= 2) {
                        activityClassName = referStr[1];
                    }
                }
            }
        }
        return activityClassName;
    }


    public String getLaunchRefer(Activity activity) {
        String ref = "";
        if (activity == null)
            return "";
        try {
            final Class<?> activityClass = Class.forName("android.app.Activity");
            final Field refererField = activityClass.getDeclaredField("mReferrer");
            refererField.setAccessible(true);
            ref = (String) refererField.get(activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(ref)) {
                if (null != activity.getReferrer()) {
                    ref = activity.getReferrer().toString();
                    if (ref.indexOf("//") != -1) {
                        String[] referStr = ref.split("//");
                        if (referStr != null && referStr.length >= 2) {
                            ref = referStr[1];
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ref;
    }


    /**
     * 页面切换时调用，首次只记录起始页面和时间，之后上报上一页面的停留时长
     */
    public void pageChangeTrigger(String next_page, Map<String, String> curPage) {
        // If curPage is null, empty or has no parseable __ubt_pageview_ts, the start stays -1 and
        // the next call seeds again instead of reporting.
        if (currentPageStartTs == -1) {
            // 首次进到页面
            if (curPage != null && !curPage.isEmpty()) {
                pre_page = curPage.get("__ubt_pre_pageID");
                try {
                    currentPageStartTs = Long.parseLong(curPage.get("__ubt_pageview_ts"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On later calls the same curPage keys are read as the page being left and its end
            // time. For example, a start of 10000 and an end of 13500 report 3.5 seconds. A failed
            // parse keeps the previous end time.
            this.next_page = next_page;
            if (curPage != null && !curPage.isEmpty()) {
                current_page = curPage.get("__ubt_pre_pageID");
                try {
                    currentPageEndTs = Long.parseLong(curPage.get("__ubt_pageview_ts"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendPageDuration(currentPageStartTs, currentPageEndTs, pre_page, current_page, this.next_page, curPage);
            //页面切换
            pre_page = current_page;
            currentPageStartTs = currentPageEndTs;
        }

    }


    /**
     * 上报应用使用时长
     */
    public void sendDuration(long startTime, long endTime, String lastPage, boolean activity) {
        try {
            Map<String, String> statisticsMap = new HashMap<>();
            // For non-activity callers, the passed lastPage is replaced by the current UBT page.
            // When that page is sdk_enter_background, prevpage is used instead.
            if (!activity) {
                Map<String, String> pageInfo = UBTLogPrivateUtil.getCurrentPageInfo();
                if (pageInfo != null) {
                    lastPage = pageInfo.get("page");
                    if ("sdk_enter_background".equals(lastPage)) {
                        lastPage = pageInfo.get("prevpage");
                    }

                }
            }

            statisticsMap.put("last_page", lastPage);

            statisticsMap.put("birthTime", "" + startTime);
            statisticsMap.put("endTime", "" + endTime);
            statisticsMap.put("launchType", mLaunchType);
            statisticsMap.put("url", mUrl);
            statisticsMap.put("source", mSource);


            // Reports -1 when either time is not positive; otherwise milliseconds become seconds,
            // e.g. 1000 to 61500 gives 60.5.
            float totalTouchTimeToSeconds = -1;
            if (startTime > 0 && endTime > 0) {//起始都得大于0，计算才有效
                long totalTouchTime = endTime - startTime;
                totalTouchTimeToSeconds = totalTouchTime / 1000.0f;
            }
            UBTLogUtil.logMetric("app_usage_duration", totalTouchTimeToSeconds, statisticsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendLaunch(String launchType, String url, String source) {
        setGlobalLaunchInfo(launchType, url, source);
        Map<String, String> statisticsMap = new HashMap<>();
        // A stored version that differs from the current inner version code marks upgrade as 1.
        String lastVersionCode = CTKVStorage.getInstance().getString("ConfigSetting", APPVERSIONKEY, "");
        statisticsMap.put("upgrade", !AppInfoConfig.getAppInnerVersionCode().equals(lastVersionCode) ? "1" : "0");
        statisticsMap.put("lastVersion", lastVersionCode);
        statisticsMap.put("currentVersion", AppInfoConfig.getAppInnerVersionCode());
        statisticsMap.put("launchType", launchType);
        statisticsMap.put("url", url);
        statisticsMap.put("source", source);
        UBTLogUtil.logMetric("app_usage_launch", 1, statisticsMap);
        // The new version is saved only after the metric is sent, so this launch still reports the
        // old value as lastVersion, and later launches report upgrade 0.
        if (!AppInfoConfig.getAppInnerVersionCode().equals(lastVersionCode)) {
            //更新最近的版本
            CTKVStorage.getInstance().setString("ConfigSetting", APPVERSIONKEY, AppInfoConfig.getAppInnerVersionCode());
        }
    }

    /**
     * cpuRate is the metric value and the memInfo map is passed through as its tags.
     */
    public void sendNewCid(double cpuRate, Map memInfo) {
        UBTLogUtil.logMetric("app_usage_cid", cpuRate, memInfo);
    }

    /**
     * 上报页面停留时长
     */
    public void sendPageDuration(long startTs, long endTs, String prePage, String currentPage, String nextPage, Map<String, String> infoMap) {
        try {
            Map<String, String> statisticsMap = new HashMap<>();
            long start_ts = startTs;
            long end_ts = endTs;
            String view_class = "";
            String product = "";
            String url = "";

            // A null or empty infoMap leaves view_class, url and product as empty strings; a key
            // missing from a non-empty map puts null.
            if (infoMap != null && !infoMap.isEmpty()) {
                view_class = infoMap.get("__pageflow_className");
                url = infoMap.get("__pageflow_url");
                product = infoMap.get("__pageflow_productName");
            }
            statisticsMap.put("view_class", view_class);
            statisticsMap.put("url", url);
            statisticsMap.put("product", product);
            statisticsMap.put("prev_page", prePage);
            statisticsMap.put("current_page", currentPage);
            statisticsMap.put("next_page", nextPage);
            statisticsMap.put("start_ts", String.valueOf(start_ts));
            statisticsMap.put("end_ts", String.valueOf(end_ts));

            // This url entry overwrites the __pageflow_url put above, so the report carries the
            // launch URL.
            statisticsMap.put("launchType", mLaunchType);
            statisticsMap.put("url", mUrl);
            statisticsMap.put("source", mSource);

            // The value is the stay in seconds, e.g. 2000 to 4500 gives 2.5.
            UBTLogUtil.logMetric("app_usage_page_duration", (end_ts - start_ts) / 1000.0f, statisticsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置启动信息，后续上报时附带
     */
    public void setGlobalLaunchInfo(String launchType, String url, String source) {
        mLaunchType = launchType;
        mUrl = url;
        mSource = source;
    }
}
