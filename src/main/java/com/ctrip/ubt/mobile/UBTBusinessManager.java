/*
 * Holds host-supplied callbacks and forwards tracking results to them through trigger methods. One
 * process-wide instance, created lazily by the nested holder class, keeps a single slot each for
 * the click, client-IP, sensor-check and usage-statistics listeners, a deprecated single page-view
 * listener, and a list of page-view change listeners. Hosts register through the set and add
 * methods, and tracking code calls the trigger methods, which do nothing when the matching slot is
 * empty.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.worm.ClientIPModel;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听扩展管理
 */
public class UBTBusinessManager {

    private static final String tag = "UBTBusinessManager";
    private IUBTExtraDataListener clickActionListener;
    private IUBTClientIPDataListener clientIPDataListener;
    /**
     * 旧接口监听
     */
    private IUBTExtraKeyDataListener pageViewListener;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while triggerPageViewAction
     * iterates, because each loop walks a snapshot; add does not check for duplicates, so a
     * listener added twice is called twice and one remove drops only one copy.
     */
    private List<IUBTExtraKeyDataListener> iPageViewChangeListenerLists = new CopyOnWriteArrayList<>();
    private IUBTExtraDataListener sensorCheckListener;
    private IUBTUsageStatisticsCallBack usageStatisticsCallBack;

    public interface IUBTExtraDataListener {
        void onResult(Map<String, String> extra);
    }

    public interface IUBTExtraKeyDataListener {
        void onResult(String pageId, Map<String, String> extra);
    }

    public interface IUBTClientIPDataListener {
        void onResult(List<ClientIPModel> clientIPModels);
    }

    public interface IUBTUsageStatisticsCallBack {
        /**
         * Page switch trigger
         *
         * @param pageId Page ID
         * @param extra  Additional information
         */
        void pageChangeTrigger(String pageId, Map<String, String> extra);

        /**
         * App usage duration
         */
        void appUsageDuration();
    }

    /**
     * 添加页面数据变化监听器
     *
     * @param pageViewChangeListener
     */
    public void addPageViewChangeListener(IUBTExtraKeyDataListener pageViewChangeListener) {
        if (pageViewChangeListener == null) {
            return;
        }
        iPageViewChangeListenerLists.add(pageViewChangeListener);
    }

    /**
     * 获取持久化vid
     */
    public String getUBTPersistVid() {
        return LoadTimeMetric.getInstance().getPersistVid();
    }

    /**
     * Holder-class idiom: INSTANCE is built on the first call, and the JVM's class initialization
     * guards concurrent first calls.
     */
    public static UBTBusinessManager getInstance() {
        return UBTBusinessManagerHolder.INSTANCE;
    }

    public void removePageViewChangeListener(IUBTExtraKeyDataListener pageViewChangeListener) {
        if (pageViewChangeListener == null) {
            return;
        }
        iPageViewChangeListenerLists.remove(pageViewChangeListener);
    }

    /**
     * Each setter replaces the previous listener; passing null turns the matching trigger method
     * into a no-op.
     */
    public void setClickActionListener(IUBTExtraDataListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    public void setClientIPDataListener(IUBTClientIPDataListener clientIPDataListener) {
        this.clientIPDataListener = clientIPDataListener;
    }

    //用户目前只支持单监听
    @Deprecated
    public void setPageViewListener(IUBTExtraKeyDataListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    public void setSensorCheckListener(IUBTExtraDataListener sensorCheckListener) {
        this.sensorCheckListener = sensorCheckListener;
    }

    public void setUsageStatisticsCallBack(IUBTUsageStatisticsCallBack usageStatisticsCallBack) {
        this.usageStatisticsCallBack = usageStatisticsCallBack;
    }

    public void triggerClickActionData(Map<String, String> extra) {
        if (clickActionListener != null) {
            clickActionListener.onResult(extra);
        }
    }

    public void triggerClientIPChangeAction(List<ClientIPModel> clientIPModels) {
        if (clientIPDataListener != null) {
            clientIPDataListener.onResult(clientIPModels);
        }
    }

    /**
     * Notifies in a fixed order: first the deprecated single listener, then every registered
     * change listener, then the usage-statistics callback's pageChangeTrigger, all with the same
     * pageId and extra map.
     */
    public void triggerPageViewAction(String pageId, Map<String, String> extra) {
        if (pageViewListener != null) {
            pageViewListener.onResult(pageId, extra);
        }

        if (iPageViewChangeListenerLists != null && !iPageViewChangeListenerLists.isEmpty()) {
            // The try wraps the whole loop, so an exception from one listener skips the listeners
            // after it and is logged, and the usage-statistics callback still runs; exceptions
            // from the single listener and from that callback are not caught here.
            try {
                for (IUBTExtraKeyDataListener iUBTExtraKeyDataListener : iPageViewChangeListenerLists) {
                    if (iUBTExtraKeyDataListener != null) {
                        iUBTExtraKeyDataListener.onResult(pageId, extra);
                    }
                }
            } catch (Exception e) {
                LogCatUtil.e(tag, "iPageViewChangeListenerLists exception", e);
            }

        }

        if (usageStatisticsCallBack != null) {
            usageStatisticsCallBack.pageChangeTrigger(pageId, extra);
        }
    }

    public void triggerSensorCheck(Map<String, String> extra) {
        if (sensorCheckListener != null) {
            sensorCheckListener.onResult(extra);
        }
    }

    private static class UBTBusinessManagerHolder {
        private static final UBTBusinessManager INSTANCE = new UBTBusinessManager();
    }

}
