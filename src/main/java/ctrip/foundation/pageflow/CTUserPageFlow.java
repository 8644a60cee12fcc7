/*
 * Keeps a rolling log of activity lifecycle events for each app launch in CTKVStorage, so the
 * current and previous launch histories can be read back. Two storage domains alternate between
 * launches. A flag in a config domain picks which one is current, and the main process flips that
 * flag and clears the current domain when the singleton is built. The config domain also stores
 * whether the app went to background or the user quit; these are read at startup as the previous
 * launch's values. Registered providers supply page names and extra page details, with the
 * activity class name as a fallback.
 */
package ctrip.foundation.pageflow;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.UiThread;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 页面流水类
 * </pre>
 */

public class CTUserPageFlow {

    private static final String TAG = "CTUserPageFlow";

    /**
     * Keys in the config domain: which of the two flow domains is current this launch, the
     * background flag, and the user-quit flag.
     */
    private static final String FLOW_INDEX = "userFirstPageFlow";
    private static final String FLOW_BACKGROUND = "gotoBackground";
    private static final String FLOW_USER_QUIT = "userQuit";

    public static CTUserPageFlow INSTANCE() {
        return InstanceHolder.instance;
    }

    /**
     * Consulted in insertion order. The first provider that returns a usable value wins in
     * getPageFlowInfo and getCurrentPageFlowExtInfo.
     */
    public List<CTUserPageFlow.PageFlowInfoProvider> pageFlowInfoProviders;

    public interface PageFlowInfoProvider {

        String getPageInfo(Activity activity);

        PageFlowExtInfo getPageExtInfo(Activity activity);
    }

    private String pageFlowConfigSP_domain;
    private String pageFlowCurrentSP_domain;
    private String pageFlowLastSP_domain;

    private boolean userFirstPageFlow;

    /**
     * Loaded from the previous launch at construction. Later writes go only to storage, so these
     * fields keep the same values for the whole process.
     */
    private boolean lastFlowLastPageGotoBackground = false;
    private boolean lastFlowUserQuit = false;

    private static final int MAX_FLOW_NUM = 30;
    /**
     * Next key for pageFlowEvent. It starts at 1 in each process and is never read from storage,
     * so keys restart every launch after the current domain is cleared.
     */
    private int currentIndex = 1;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CTUserPageFlow() {
        initPageFlowInfo();
    }

    /**
     * Holder idiom: the instance, and with it initPageFlowInfo, is created on the first call to
     * INSTANCE().
     */
    private static class InstanceHolder {
        public static final CTUserPageFlow instance = new CTUserPageFlow();
    }

    /**
     * Null providers are accepted here; getPageFlowInfo skips them when iterating.
     */
    public synchronized void addPageFlowInfoProvider(CTUserPageFlow.PageFlowInfoProvider pageFlowInfoProvider) {
        if (pageFlowInfoProviders == null)
            pageFlowInfoProviders = new ArrayList<>();
        pageFlowInfoProviders.add(pageFlowInfoProvider);
    }

    /**
     * 描述 : 获取上一次启动页面流水
     */
    public List<String> getLastLaunchPageFlow() {
        return getPageFlow(pageFlowLastSP_domain);
    }

    /**
     * 描述 : 获取本次启动页面流水
     */
    public List<String> getCurrentLaunchPageFlow() {
        return getPageFlow(pageFlowCurrentSP_domain);
    }

    /**
     * 获取页面流水
     */
    private List<String> getPageFlow(String page_domain) {
        List<String> pageFlows = new ArrayList<>();
        if (TextUtils.isEmpty(page_domain)) return pageFlows;

        Map<String, String> allPageFlowSP = CTKVStorage.getInstance().getAllStringValue(page_domain);
        if (allPageFlowSP == null || allPageFlowSP.entrySet() == null) return pageFlows;
        List<Map.Entry<String, String>> entries = new ArrayList<>(allPageFlowSP.entrySet());

        // Keys are decimal indices stored as strings, so they are sorted numerically. A text sort
        // would put "10" before "2".
        Collections.sort(entries, new Comparator<Map.Entry<String, ?>>() {
            @Override
            public int compare(Map.Entry<String, ?> o1, Map.Entry<String, ?> o2) {
                return Integer.parseInt(o1.getKey()) >= Integer.parseInt(o2.getKey()) ? 1 : -1;
            }
        });

        for (Map.Entry<String, String> stringStringEntry : entries) {
            pageFlows.add(stringStringEntry.getValue().toString());
        }
        return pageFlows;
    }

    /**
     * 初始化页面流水信息
     */
    private void initPageFlowInfo() {
        try {
            pageFlowConfigSP_domain = "ct_user_page_flow_config";

            // The index flag defaults to true, so a first launch writes to domain 1 and treats
            // domain 2 as the last launch.
            userFirstPageFlow = Boolean.parseBoolean(CTKVStorage.getInstance().getString(pageFlowConfigSP_domain, FLOW_INDEX, "true"));
            lastFlowLastPageGotoBackground = Boolean.parseBoolean(CTKVStorage.getInstance().getString(pageFlowConfigSP_domain, FLOW_BACKGROUND, "false"));
            lastFlowUserQuit = Boolean.parseBoolean(CTKVStorage.getInstance().getString(pageFlowConfigSP_domain, FLOW_USER_QUIT, "false"));
            if (userFirstPageFlow) {
                pageFlowCurrentSP_domain = "ct_user_page_flow_config_1";
                pageFlowLastSP_domain = "ct_user_page_flow_config_2";
            } else {
                pageFlowCurrentSP_domain = "ct_user_page_flow_config_2";
                pageFlowLastSP_domain = "ct_user_page_flow_config_1";
            }

            //只在主进程中清空本次流水数据
            if(AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())){
                // The flags were already read into fields above before being removed here. This
                // launch therefore still reports the previous launch's values while storage starts
                // fresh. Flipping the index makes the next launch swap the two domains.
                CTKVStorage.getInstance().setString(pageFlowConfigSP_domain, FLOW_INDEX, String.valueOf(!userFirstPageFlow));//只在主进程中切换本值，保证其他进程中本次启动值不变
                CTKVStorage.getInstance().remove(pageFlowConfigSP_domain, FLOW_BACKGROUND);
                CTKVStorage.getInstance().remove(pageFlowConfigSP_domain, FLOW_USER_QUIT);
                CTKVStorage.getInstance().removeAllKeysByDomain(pageFlowCurrentSP_domain);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "CTUserPageFlow construct exception");
        }
    }

    public boolean isLastFlowLastPageGotoBackground() {
        return lastFlowLastPageGotoBackground;
    }

    public boolean isLastFlowUserQuit() {
        return lastFlowUserQuit;
    }

    /**
     * 描述 : 页面流水事件
     */
    @UiThread
    public void pageFlowEvent(Activity activity, CTUserPageFlow.PageFlowEvent pageFlowEvent) {
        // Caps the log at MAX_FLOW_NUM entries. At index 31, key "1" is removed before "31" is
        // written, leaving keys 2 to 31. At index 30 the removed key "0" never exists, leaving
        // keys 1 to 30.
        if (currentIndex >= MAX_FLOW_NUM) {
            CTKVStorage.getInstance().remove(pageFlowCurrentSP_domain, "" + (currentIndex - MAX_FLOW_NUM));
        }
        String date = simpleDateFormat.format(new Date());
        // Each value reads "yyyy-MM-dd HH:mm:ss <page info> <event name>" and is keyed by the
        // index as a string. The shared date formatter is used from the UI thread, per the
        // annotation.
        CTKVStorage.getInstance().setString(pageFlowCurrentSP_domain, "" + currentIndex, date + " " + getPageFlowInfo(activity) + " " + pageFlowEvent.name());
        currentIndex++;
    }

    /**
     * 页面退到后台
     */
    public void pageFlowGotoBackground(Activity activity, boolean userGotoBackground) {
        // Only stored for the next launch; isLastFlowLastPageGotoBackground keeps returning the
        // value loaded at startup.
        CTKVStorage.getInstance().setString(pageFlowConfigSP_domain, FLOW_BACKGROUND, String.valueOf(userGotoBackground));
    }

    /**
     * 用户主动退出
     */
    public void pageFlowUserQuit(Activity activity, boolean userQuit) {
        // Only stored for the next launch; isLastFlowUserQuit keeps returning the startup value.
        CTKVStorage.getInstance().setString(pageFlowConfigSP_domain, FLOW_USER_QUIT, String.valueOf(userQuit));
    }

    /**
     * 获取页面信息
     */
    public String getPageFlowInfo(Activity activity) {
        // Providers returning null or an empty string are skipped. If none matches, the activity's
        // canonical class name is used.
        if (pageFlowInfoProviders != null) {
            for (PageFlowInfoProvider pageFlowInfoProvider : pageFlowInfoProviders) {
                if (pageFlowInfoProvider == null) continue;
                String pageFlowInfo = pageFlowInfoProvider.getPageInfo(activity);
                if (!TextUtils.isEmpty(pageFlowInfo))
                    return pageFlowInfo;
            }
        }
        return activity.getClass().getCanonicalName();
    }

    /**
     * 页面流水事件
     */
    public enum PageFlowEvent {
        onCreated,
        onResumed,
        onPaused,
        onDestroyed
    }

    @ProguardKeep
    public static class PageFlowExtInfo {
        public String pageName;
        public String pageType;
        public String productName;
        public String pkgId;
        public String className;
        public String url;
        public String pageId;
    }

    public PageFlowExtInfo getCurrentPageFlowExtInfo() {
        PageFlowExtInfo pageExtInfo = null;
        // Returns null when there is no current activity.
        if (FoundationContextHolder.getCurrentActivity() == null) {
            return pageExtInfo;
        }
        if (pageFlowInfoProviders != null) {
            for (PageFlowInfoProvider pageFlowInfoProvider : pageFlowInfoProviders) {
                pageExtInfo = pageFlowInfoProvider.getPageExtInfo(FoundationContextHolder.getCurrentActivity());
                if (pageExtInfo != null) {
                    // A provider's info is returned as it is, without the pageId that the fallback
                    // below fills in.
                    return pageExtInfo;
                }
            }
        }

        // Fallback: only the class name and the "page" value of the UBT current page are set.
        if (pageExtInfo == null) {
            pageExtInfo = new PageFlowExtInfo();
            pageExtInfo.className = FoundationContextHolder.getCurrentActivity().getClass().getCanonicalName();
        }
        Map<String, String> currentPage = UBTMobileAgent.getInstance().getCurrentPage();
        if(currentPage != null) {
            pageExtInfo.pageId = currentPage.get("page");
        }

        return pageExtInfo;
    }

    /**
     * 获取页面公共扩展信息
     */
    public Map<String, String> getCommonPageFlowExtInfo() {
        // pageId is not copied into the map. A failure while building it is recorded under
        // __pageflow_exception, and the partly filled map is returned.
        Map<String, String> map = new HashMap<>();
        try {
            PageFlowExtInfo currentPageFlowExtInfo = getCurrentPageFlowExtInfo();
            if (currentPageFlowExtInfo != null) {
                map.put("__pageflow_pageName", currentPageFlowExtInfo.pageName);
                map.put("__pageflow_className", currentPageFlowExtInfo.className);
                map.put("__pageflow_productName", currentPageFlowExtInfo.productName);
                map.put("__pageflow_pageType", currentPageFlowExtInfo.pageType);
                map.put("__pageflow_pkgId", currentPageFlowExtInfo.pkgId);
                map.put("__pageflow_url", currentPageFlowExtInfo.url);
            }
        } catch (Exception e) {
            map.put("__pageflow_exception", e.getMessage());
            e.printStackTrace();
        }
        return map;
    }
}
