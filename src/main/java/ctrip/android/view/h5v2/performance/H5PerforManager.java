/*
 * Collects WebView page-load metrics from a JSON trace string and reports them. onPageFinished
 * extracts the first-contentful-paint time and the navigation-start offset and attaches them to
 * the UI watch entry for the activity. addStartMap records intercepted URLs. addEndMap matches
 * those URLs against the trace's onerror, onload and resource sections to build per-resource
 * timing records, and logs them as one metric. startMap and baseLine are instance state shared by
 * these steps and reset by clear(), so a page's addStartMap calls must come before its addEndMap.
 * The JSON work runs on the IO thread via ThreadUtils.
 */
package ctrip.android.view.h5v2.performance;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.apm.uiwatch.Watch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5PerforManager {
    /**
     * Maps URL to intercept time. Only whether a key is present is checked here, and a present key
     * marks the resource's cache status as "false".
     */
    Map<String, Long> startMap = new HashMap<>();
    /**
     * navigationStart of the latest trace, subtracted from onerror/onload times to make them
     * relative to the page start.
     */
    long baseLine = 0l;
    static String TAG_FALSE = "false";
    static String TAG_TRUE = "true";
    static String TAG_UNKNOWN = "unkonwn";

    private static volatile H5PerforManager instance;

    public static H5PerforManager instance() {
        if (instance == null) {
            instance = new H5PerforManager();
        }
        return instance;
    }

    public void onPageFinished(final String hybridTraces, final int activityHash) {
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject hybridTracesJson = new JSONObject(hybridTraces);
                    JSONArray urls = hybridTracesJson.getJSONArray("resource");
                    Map<String, String> extPrams = new HashMap<>();
                    if (urls != null && urls.length() > 0) {
                        for (int i = 0; i < urls.length(); i++) {
                            JSONObject jsonObject = urls.getJSONObject(i);
                            if (!TextUtils.isEmpty(jsonObject.getString("name"))) {
                                // Each matching entry replaces extPrams, so when there are several
                                // first-contentful-paint entries the last one wins. A missing
                                // "name" key throws JSONException, which ends the whole scan.
                                if ("first-contentful-paint".equalsIgnoreCase(jsonObject.getString("name"))) {
                                    extPrams = new HashMap<>();
                                    extPrams.put("FCP", "" + jsonObject.getLong("startTime"));
                                    WatchEntry entry = Watch.getInstance().getEntry(activityHash);
                                    String timing = hybridTracesJson.getString("timing");
                                    JSONObject jsonObjectTiming = new JSONObject(timing);
                                    long der = jsonObjectTiming.getLong("navigationStart");
                                    // Offset of the page's navigationStart from when the watch
                                    // entry started; for example, 1000 - 400 gives "600".
                                    extPrams.put("naviStart", String.valueOf(der - entry.getStartTime() ));
                                    extPrams.put("webx","true");

                                    // If the watch already recorded a finish time, the paint data
                                    // is merged in and the watch is finished at that time now.
                                    // Otherwise the params are stored on the entry for use when it
                                    // finishes.
                                    if(entry.getExtParams() != null && entry.getExtParams().containsKey("finishTime")) {
                                        entry.getExtParams().putAll(extPrams);
                                        Watch.getInstance().finishWatchAt(activityHash, Long.parseLong(entry.getExtParams().get("finishTime")));
                                    } else {
                                        entry.setExtParams(extPrams);
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void addStartMap(String url, long interceptTime) {
        startMap.put(url, interceptTime);
    }

    public void clear() {
        baseLine = 0l;
        startMap.clear();
    }

    public void addEndMap(final String hybridTraces) {
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                List<H5PerForData> unCacheDataList = new ArrayList<>();
                try {
                    JSONObject hybridTracesJson = new JSONObject(hybridTraces);
                    String timing = hybridTracesJson.getString("timing");
                    JSONObject jsonObjectTiming = new JSONObject(timing);
                    // Set before the sections are matched, since getLoadData subtracts it from
                    // each onerror/onload time.
                    baseLine = jsonObjectTiming.getLong("navigationStart");

                    JSONObject onerrorJson = hybridTracesJson.getJSONObject("onerror");
                    JSONArray resourceJson = hybridTracesJson.getJSONArray("resource");

                    Map<String, JSONObject> resourceMap = new HashMap<>();
                    if (resourceJson != null && resourceJson.length() > 0) {
                        for (int i = 0; i < resourceJson.length(); i++) {
                            JSONObject jsonObject = resourceJson.getJSONObject(i);
                            // Keyed by resource name; when names repeat, the last entry wins.
                            resourceMap.put(jsonObject.getString("name"), jsonObject);
                        }
                    }
                    Map<String, Long> onerrorMap = new HashMap<>();
                    Iterator iterator = onerrorJson.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // onerror values are read as numeric strings and parsed to long.
                        onerrorMap.put(key, Long.parseLong((String) onerrorJson.get(key)));
                    }

                    // onerror is processed before onload, and each match removes the URL from
                    // startMap. When its onerror time is nonzero, the match also removes the URL
                    // from resourceMap. So for a URL in both sections, the onerror record gets the
                    // timings and the "false" cache status, while the onload record gets "true"
                    // and -1 timings.
                    formatUnCacheData(unCacheDataList, onerrorMap, TAG_FALSE, resourceMap);

                    JSONObject onLoadJson = hybridTracesJson.getJSONObject("onload");
                    Map<String, Long> onLoadMap = new HashMap<>();
                    Iterator iterator1 = onLoadJson.keys();
                    while (iterator1.hasNext()) {
                        String key = (String) iterator1.next();
                        onLoadMap.put(key, Long.parseLong((String) onLoadJson.get(key)));
                    }
                    formatUnCacheData(unCacheDataList, onLoadMap, TAG_TRUE, resourceMap);
                    // Runs last, so it only sees resources not consumed by the two passes above.
                    fotmatUnHookRes(unCacheDataList, resourceMap);
                    Map<String, String> extParms = new HashMap<>();
                    extParms.put("resource", JSON.toJSONString(unCacheDataList));
                    UBTLogUtil.logMetric("webview_performance_resource",0,extParms);
                    // Reached only when parsing succeeds. After a JSONException, startMap and
                    // baseLine keep their values for the next call.
                    clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.e("hybrid cqpoint:" + unCacheDataList.toString());
            }
        });

    }

    /**
     * Turns every URL in map into a record and empties map as it goes. Cache status is "false"
     * when addStartMap recorded the URL, and that startMap entry is then consumed; otherwise it is
     * "true".
     */
    private void formatUnCacheData(List<H5PerForData> list,
                                   Map<String, Long> map, String loadType, Map<String, JSONObject> resourceMap) {
        if (map != null && map.size() > 0) {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                if (startMap != null && startMap.size() > 0) {
                    if (startMap.containsKey(url)) {
                        getLoadData(list, map, loadType, resourceMap, url, TAG_FALSE);
                        startMap.remove(url);
                        iterator.remove();
                        continue;
                    }
                }
                getLoadData(list, map, loadType, resourceMap, url, TAG_TRUE);
                iterator.remove();
            }
        }

    }

    private void getLoadData(List<H5PerForData> list,
                             Map<String, Long> map, String loadType,
                             Map<String, JSONObject> resourceMap, String url, String cacheType) {
        // Timings default to -1. They are filled only when the trace has a resource entry for the
        // URL, the caught time is nonzero, and both fetchStart and responseEnd are nonzero.
        // Example: baseLine 1000, caught 1500, fetchStart 100 and responseEnd 300 give download
        // 200, execute 500 - 300 = 200 and start 100.
        H5PerForData item = new H5PerForData();
        item.setUrl(url);
        item.setSuccess(loadType);
        item.setCacheStatus(cacheType);
        item.setDownloadTime(-1);
        item.setExecuteTime(-1);
        item.setStartTime(-1);
        if (resourceMap.containsKey(url)) {
            JSONObject resourceJson = resourceMap.get(url);
            long catchTime = map.get(url);
            if (catchTime != 0) {
                long endTime = catchTime - baseLine;
                try {
                    long fetchStart = resourceJson.getLong("fetchStart");
                    long responseEnd = resourceJson.getLong("responseEnd");
                    if (fetchStart != 0 && responseEnd != 0) {
                        item.setDownloadTime(responseEnd - fetchStart);
                        item.setExecuteTime(endTime - responseEnd);
                        item.setStartTime(fetchStart);
                    }
                    // Removing the resource keeps it out of fotmatUnHookRes; a zero caught time or
                    // a JSON error leaves it there.
                    resourceMap.remove(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        list.add(item);
    }

    /**
     * Reports leftover resources whose name ends in .js or .css, with success and cache status
     * unknown. Other leftovers stay in the map and are not reported.
     */
    private void fotmatUnHookRes(List<H5PerForData> list, Map<String, JSONObject> resourceMap) {
        if (resourceMap != null && resourceMap.size() > 0) {
            Iterator<String> iterator = resourceMap.keySet().iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                if (url.endsWith(".js") || url.endsWith(".css")) {
                    H5PerForData item = new H5PerForData();
                    item.setUrl(url);
                    item.setExecuteTime(-1);
                    item.setDownloadTime(-1);
                    item.setSuccess(TAG_UNKNOWN);
                    item.setCacheStatus(TAG_UNKNOWN);
                    JSONObject resourceJson = resourceMap.get(url);
                    try {
                        long fetchStart = resourceJson.getLong("fetchStart");
                        long responseEnd = resourceJson.getLong("responseEnd");
                        // startTime is set only here, unlike getLoadData, which presets it to -1.
                        if (fetchStart != 0 && responseEnd != 0) {
                            item.setDownloadTime(responseEnd - fetchStart);
                            item.setStartTime(fetchStart);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(item);
                    // The resource is removed even when reading its timings failed, so each script
                    // or stylesheet is reported once.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Converts the navigation timing into six durations, each an end mark minus its start mark,
     * and logs them as one metric. A zero domComplete means the document has not finished loading,
     * so nothing is logged and state is kept.
     */
    private void traceTiming(JSONObject traceJson, final List<H5PerForData> list) {
        try {
            String timing = traceJson.getString("timing");
            JSONObject jsonObjectTiming = new JSONObject(timing);
            if(jsonObjectTiming.getLong("domComplete")==0){
                return;
            }
            LogUtil.e("hybrid cqpoint:2" + jsonObjectTiming.toString());

            Map<String, Long> timingMap = new HashMap<>();
            timingMap.put("dnsTime", jsonObjectTiming.getLong("domainLookupEnd") - jsonObjectTiming.getLong("domainLookupStart"));
            timingMap.put("connectTime", jsonObjectTiming.getLong("connectEnd") - jsonObjectTiming.getLong("connectStart"));
            timingMap.put("requestTime", jsonObjectTiming.getLong("responseEnd") - jsonObjectTiming.getLong("requestStart"));
            timingMap.put("domLoadTime", jsonObjectTiming.getLong("domComplete") - jsonObjectTiming.getLong("domLoading"));
            timingMap.put("domInteractiveTime", jsonObjectTiming.getLong("domInteractive") - jsonObjectTiming.getLong("domLoading"));
            timingMap.put("redirectTime", jsonObjectTiming.getLong("redirectEnd") - jsonObjectTiming.getLong("redirectStart"));
            LogUtil.e("hybrid cqpoint:3" + timingMap.toString());
            UBTLogUtil.logMetric("webview_performance_timing", 0, timingMap);
            // Like addEndMap, this also resets startMap and baseLine.
            clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
