/*
 * Collects app analytics events (page views, traces, metrics, monitors, exposures, user actions,
 * malfunctions, and hybrid or React JS logs), builds protobuf Payload messages for them and
 * enqueues them on the Collector. Public calls validate the key, pass the per-type rate limit in
 * checkEvent, and attach the page that is current for their source (native, hybrid or crn, picked
 * through log_from). They then flow through isContextCorrelationSend and addPackProtobuf.
 * Page-view counters, the latest PageView objects, the meta and envMap maps and glcommonBuilder
 * are shared state that every payload meta is built from. init has to run first: until its
 * background runnable sets ubtInitSucceed, messages wait in noInitMessageList and are flushed
 * once. Messages can also wait in a section cache or a PVSpecify cache until a matching page view
 * is sent.
 */
package com.ctrip.ubt.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.CacheMsgDataModel;
import com.ctrip.ubt.mobile.common.DeltaMetricModel;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.MsgDataModel;
import com.ctrip.ubt.mobile.common.UBTCacheLRU;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.metric.CDNCheck;
import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.metric.worm.GPSCheck;
import com.ctrip.ubt.mobile.metric.worm.SensorCheck;
import com.ctrip.ubt.mobile.metric.worm.WormsCheck;
import com.ctrip.ubt.mobile.service.CoreConfigInfoManager;
import com.ctrip.ubt.mobile.util.AppStatus;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.EmulatorUtils;
import com.ctrip.ubt.mobile.util.JsonUtil;
import com.ctrip.ubt.mobile.util.LimitedQueue;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobile.util.UUIDUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Exposure;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.Payload;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide singleton reached through getInstance; the constructor is private, so all state
 * below lives on that one instance and is shared by every calling thread.
 */
public class UBTMobileAgent implements UBTAgent {
    /**
     * Cap for sectionCacheList: once 500 messages wait for a section page view, further ones are
     * built without a page view instead of being parked. For noInitMessageList it is only the
     * starting capacity, not a limit.
     */
    private static final int CacheListLimitSize = 500; // 缓存数据数量限制
    private String appID;
    private String clientCode;
    private Environment currentEnv;
    public String vid = "";
    /**
     * Null means the process type is not known yet; isRunInMainProcess(Context) fills it lazily
     * and fast_init may override it with the caller's flag. Page views, launch work and receiver
     * cleanup run only when it resolves to true.
     */
    private Boolean runInMainProcess = null;
    /**
     * Last network type, proxy and USB state seen by networkChangeReceiver; the receiver rewrites
     * meta and glcommonBuilder only when a new value differs from these. usbStatus starts at "0"
     * and is also exposed through getCurrentUSBStatus.
     */
    private String saveAccess = "";
    private String saveProxy = "";
    private String usbStatus = "0";
    private long ubtStartTs = 0L;
    /**
     * Refer keys passed with traces are kept here, in a queue created with a limit of
     * referQueueSize entries; genTraceBuilder attaches the queue's string form to the trace data
     * as __ubt_refer_ before adding the new key.
     */
    private int referQueueSize = 5; //refer_keys的记录长度
    private LimitedQueue<String> referQueue = new LimitedQueue<String>(referQueueSize);

    /**
     * Loaded from the persisted UBT_LAST_ACTIONTIME config during initBaseParameter, handed to
     * LoadTimeMetric.check, and written back by updateSessionInfo when the app terminates. It is
     * public and volatile, so a value written on one thread is seen by the init thread and by
     * appTerminated.
     */
    public volatile long lastActionTime;
    /**
     * Set by setNeedBlockUBT. When true, both init overloads stop right after pre_init, and
     * getInnerVid no longer creates a vid, so vid stays empty.
     */
    private boolean blockUBT = false; // 是否禁止UBT相关处理
    /**
     * When true, addPackProtobuf and addToProtobufSend drop every message, and initBaseParameter
     * skips meta, the common builder and launch work. setRestrictMode(false) also resets
     * initialized so a later init runs in full again.
     */
    private boolean restrictMode = false; // 限制模式
    private static final String USBACTION = "android.hardware.usb.action.USB_STATE";

    /**
     * Holder class: the instance is created when getInstance first touches InstanceEnum, and the
     * JVM's class-initialisation locking makes that creation happen once even with concurrent
     * callers.
     */
    static class InstanceEnum {
        private static final UBTMobileAgent instance = new UBTMobileAgent();
    }

    public static UBTMobileAgent getInstance() {
        return InstanceEnum.instance;
    }

    private UBTMobileAgent() {

    }

    /**
     * recevier filter action for network,usb proxy change
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On each broadcast the network type and proxy are re-read and compared with the
                // saved values; only a change updates meta and replaces the matching agent entry
                // in glcommonBuilder. Payload meta built afterwards therefore carries the new
                // value, and repeated broadcasts with the same state change nothing.
                String network = SystemInfoMetric.getNetType(context);
                if (!saveAccess.equals(network)) {
                    meta.put("access", network);
                    glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "access", network);
                    saveAccess = network;
                }
                String proxy = SystemInfoMetric.getProxy(context);
                if (!saveProxy.equals(proxy)) {
                    meta.put("proxy", proxy);
                    glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "proxy", proxy);
                    saveProxy = proxy;
                }
                String usb = "0";
                // USB state is read only from USB_STATE broadcasts that carry extras; connectivity
                // broadcasts leave usbStatus as it was, and the local usb stays "0" just for the
                // log line. Example: a USB_STATE intent with connected=true yields "1", and if
                // usbStatus was "0" meta gets usb=1.
                if (USBACTION.equals(intent.getAction()) && intent.getExtras() != null) {
                    boolean isConnected = intent.getExtras().getBoolean("connected");
                    usb = isConnected ? "1" : "0";
                    if (!usbStatus.equals(usb)) {
                        meta.put("usb", usb);
                        glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "usb", usb);
                        usbStatus = usb;
                    }

                }

                LogCatUtil.i("UBTMobileAgent", "networkChangeReceiver on receive, network change to:" + network + ";proxy change to:" + proxy + ";usb:" + usb);
            } catch (Throwable throwable) {
                LogCatUtil.e("UBTMobileAgent", throwable.getMessage(), throwable);
            }
        }
    };

    /**
     * Page id of the most recent page view, "undefine" before the first one. Events with no
     * matching PageView object use it as their page, and hybrid and native page views read it as
     * their previous page before replacing it.
     */
    private volatile String prevPageID = "undefine";
    /**
     * Page-view id counter. pre_init seeds it from the persisted PVID, each native or hybrid page
     * view increments it, and the new value is persisted with updatePVID afterwards. Events with
     * no PageView object use the persisted PVID, and this counter only when that is 0.
     */
    private AtomicInteger prevPageViewID = new AtomicInteger(0);
    /**
     * Rate-limit state for checkEvent: prevEventType and maxRepeatStat count consecutive events of
     * one type, and maxPerSecondStat counts events within currentStatSecond, a wall-clock second.
     */
    private volatile String prevEventType = "";
    private AtomicLong maxRepeatStat = new AtomicLong(0L);
    private AtomicLong maxPerSecondStat = new AtomicLong(0L);
    private long currentStatSecond = System.currentTimeMillis() / 1000;

    /**
     * Common.agent
     */
    private Map<String, String> meta = new HashMap<String, String>();
    /**
     * Common.custvars
     */
    private Map<String, Object> envMap = new HashMap<String, Object>();

    /**
     * Set by the first fast_init call; later calls see it already true and only update the client
     * code. setRestrictMode(false) clears it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Kind of the current page for getCurrentPage: React wins over hybrid, and with both false the
     * native page is reported. genPVBuilder clears both and sets one again only for a hybrid or
     * crn log_from; hybrid records and startHybridPage set the hybrid flag.
     */
    private AtomicBoolean isHybridPageView = new AtomicBoolean(false);
    private AtomicBoolean isReactPageView = new AtomicBoolean(false);

    /**
     * Each sent page-view payload is pushed here. sendPVDurationMetric pops the top one when the
     * next page view starts or the app terminates, and reports the time elapsed since its ts as
     * that page's duration.
     */
    private Stack<Payload> pvUBTDataHolder = new Stack<Payload>();
    /**
     * pageview时的属性
     */
    private Map<String, Object> preAttrMap = new HashMap<String, Object>();

    /**
     * Small LRU from a hybrid page URL to the pvid string assigned when its uinfo record arrived;
     * later hybrid records from the same URL are stamped with that pvid.
     */
    private UBTCacheLRU<String, String> hybridPvMapping = new UBTCacheLRU<String, String>(5, 5);

    // m_pv 缓存lru cache
    private AtomicInteger pvIdentify = new AtomicInteger(0);
    /**
     * Maps a PVSpecify value to the PageView builder sent under it; traces and metrics naming the
     * same value are re-stamped with that page and pvid. pvIdentify is the counter behind
     * createPageviewIdentify.
     */
    private UBTCacheLRU<String, PageView.Builder> pvIdentityPvMapping = new UBTCacheLRU<String, PageView.Builder>(5, 5);
    /**
     * Traces and metrics whose PVSpecify page view has not been sent yet wait here. When 10
     * entries are already waiting, the whole list is flushed with each entry's own page before the
     * new one is added.
     */
    private List<CacheMsgDataModel> pvTopicDataCacheList = new ArrayList<CacheMsgDataModel>(10);

    /**
     * PV 上传时的section缓存
     */
    private List<CacheMsgDataModel> sectionCacheList = new ArrayList<CacheMsgDataModel>(20);


    /**
     * 默认的Common.builder
     */
    private Common.Builder glcommonBuilder = new Common.Builder();
    /**
     * Last page view of each kind: nativePv from native calls, hybridPv and reactPv from hybrid
     * and crn sources. latestPv is whichever was set most recently and is the page for events
     * whose source has no own slot.
     */
    private PageView nativePv = null;
    private PageView hybridPv = null;
    private PageView reactPv = null;
    private PageView latestPv = null;
    /**
     * Attributes of the current page view as JSON, returned as "info" by getCurrentPage. It is
     * empty when the page view had no attributes or a hybrid uinfo array has fewer than 37
     * entries.
     */
    private String pvAttrMapJson = "";

    /**
     * 取消UBT流控
     */
    private boolean closeUBTLimit = false;

    /**
     * 按照section实时发送数据时的对应的pageView
     */
    private PageView currentPageViewBySection = null;

    /**
     * UBT是否初始化成功
     */
    private volatile boolean ubtInitSucceed = false;

    /**
     * 初始化还没有完成前，临时保存发送的消息
     */
    private List<Message> noInitMessageList = Collections.synchronizedList(new ArrayList<Message>(CacheListLimitSize));


    /**
     * Fills the agent map that becomes Common.agent: launchId first, then the system info map,
     * then persist_vid and os. Because persist_vid and os are written after putAll, they win if
     * the system info map has the same keys.
     */
    private void addMeta(Context context) {
        meta.put("launchId", String.valueOf(WriteSequence.createLaunchId()));
        Map<String, String> sysInfoMap = SystemInfoMetric.getSystemInfo(context);
        meta.putAll(sysInfoMap);
        meta.put("persist_vid", LoadTimeMetric.getInstance().updateVidToPersist(vid));
        meta.put("os", "Android");
    }

    /**
     * 添加指标事件，参数不完整时按当前页面封装，参数完整时复原参数直接投递
     *
     * @param metricName 指标名称
     * @param metricValue 指标值
     * @param tags 自定义参数
     */
    private void addMetricEvent(String metricName, double metricValue, Map<String, String> tags) {
        // Shared by sendMonitorMetric and sendDeltaMetric. It skips checkEvent, so data-loss
        // reports raised inside checkEvent reach the collector without being rate-limited
        // themselves and without recursing into the limiter.
        short priority = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3);
        long ts = System.currentTimeMillis();

        // Tags lacking any of sid, pvid, page or vid are treated as a native metric and placed on
        // the current page: latestPv, or hybridPv or reactPv when log_from is hybrid or crn.
        // Example: tags {log_from=crn} with reactPv null give pv null and the fallback ids below.
        if (isNativeDeltaMetric(tags)) { // 如果参数不完整则按当前页面封装参数
            PageView pv = latestPv;
            if (tags != null && tags.size() > 0) {
                String log_from = String.valueOf(tags.get("log_from"));
                if ("hybrid".equals(log_from)) {
                    pv = hybridPv;
                } else if ("crn".equals(log_from)) {
                    pv = reactPv;
                }
            }
            UserMetric body = null;
            if (pv != null) {
                body = genMetricBodyData(pv.pvid, pv.page, metricName, metricValue, tags);
            } else {
                // With no PageView object, the persisted PVID is used, and the in-memory counter
                // only when that is 0; the page is prevPageID.
                long pvId = CoreConfigInfoManager.getInstance().getPVID(0);
                body = genMetricBodyData(pvId == 0 ? prevPageViewID.get() : pvId, prevPageID, metricName, metricValue, tags);
            }

            UserMetric.Builder builder = new UserMetric.Builder();
            if (body != null)
                builder = body.newBuilder();
            // isContextCorrelationSend returns null when it parks the message in sectionCacheList,
            // so nothing is sent now; sendAllSectionDataCache sends it once a page view arrives.
            Message message = isContextCorrelationSend(new MsgDataModel(UBTDataType.m_metric, priority,
                    builder, ""), false);
            if (message != null) {
                addPackProtobuf(message);
            }
        } else {
            // 复原相应的参数直接投递
            int sid = -1;
            // Reached only when sid, pvid, page and vid are all non-empty, so the original ids are
            // restored instead of the current page. A non-numeric pvid or sid throws
            // NumberFormatException, which propagates to the Throwable handler of
            // sendMonitorMetric or sendDeltaMetric.
            int pvid = TextUtils.isEmpty(tags.get("pvid")) ? -1 : Integer.parseInt(tags.get("pvid"));
            String page = TextUtils.isEmpty(tags.get("page")) ? "-1" : tags.get("page");
            String vid = TextUtils.isEmpty(tags.get("vid")) ? "" : tags.get("vid");
            if (!TextUtils.isEmpty(tags.get("sid"))) {
                sid = Integer.parseInt(tags.get("sid"));
            }
            UserMetric body = genMetricBodyData(pvid, page, metricName, metricValue, tags);
            if (body == null) {
                return;
            }

            // The restored sid is set on the built body, and the message is constructed directly,
            // so this path bypasses context correlation and the section cache.
            body = body.newBuilder().sid((long) sid).build();
            Payload payload = new Payload.Builder().metric(body).build();
            Message message = new Message("m_metric", UBTDataType.m_metric.ordinal(),
                    "3", priority, ts, payload, "");
            addPackProtobuf(message);
        }
    }

    /**
     * Final step for most events. Before init finishes, messages are parked raw and get their
     * payload meta in handleNotInitMessage. They then carry the vid, agent and custvars that init
     * set up rather than the empty values present now.
     */
    private void addPackProtobuf(Message message) {
        if (restrictMode) return;
        if (ubtInitSucceed) {
            message.setPayload(fillPayLoadMeta(message.getPayload(), message.getRouting_key()));
            addToProtobufSend(message, false);
        } else {
            noInitMessageList.add(message);
            LogCatUtil.d("UBTMobileAgent", "ubt init not complete, add message to temp list. size:" + noInitMessageList.size());
        }
    }

    /**
     * A null refer string leaves the map unchanged; a null map is replaced by a new one. If the
     * put throws, the error is printed and the map is returned without the key.
     */
    private Map addReferToUserData(Map optionsData, String referQueue) {
        if (referQueue == null) return optionsData;
        try {
            if (optionsData == null) {
                optionsData = new HashMap();
            }
            optionsData.put("__ubt_refer_", referQueue);// 将_refer_参数加入到UserData中去
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionsData;
    }

    /**
     * Sets the expiry to the offer time plus the dispatcher TTL for the message type, then
     * enqueues on the Collector. For example, offer time 10000 and TTL 3000 give expire time
     * 13000. fromDB only feeds the log line.
     */
    private void addToProtobufSend(Message message, boolean fromDB) {
        if (restrictMode) return;
        long ttl = DispatcherContext.getInstance().getTTLByType(message.getType());
        message.setExpireTime(message.getOfferTime() + ttl);
        Collector.getInstance().enqueue(message);
        LogCatUtil.d("UBTMobileAgent",
                "addToProtobufSend saveToDB:"+ fromDB);
    }

    /**
     * Marks data as native unless the caller already set log_from; that value later decides
     * whether an event is placed on the native, hybrid or React page. A null map becomes a new
     * map; callers pass copies, so the caller's own map is not modified.
     */
    private Map appendLogFromNative(Map tagsMap) {
        try {
            if (tagsMap == null) {
                tagsMap = new HashMap();
                tagsMap.put("log_from", "native");
            } else {
                if (!tagsMap.containsKey("log_from")) {
                    tagsMap.put("log_from", "native");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagsMap;
    }

    /**
     * Event流控
     *
     * @param eventType  event type
     * @param contentKey key
     * @return true:事件允许投递；false:不投递
     */
    private boolean checkEvent(String eventType, String contentKey) {
        // closeUBTLimit skips every check below, including the context-ready and server-disabled
        // checks.
        if (closeUBTLimit) return true;

        boolean initContextComplete = DispatcherContext.getInstance().contextInitHasComplete();
        boolean eventTypeDisabled = DispatcherContext.getInstance().addEventDisabled();
        // Until the dispatcher context reports init complete, or while the server disables events,
        // every event is refused without touching the counters.
        if (!initContextComplete || eventTypeDisabled) {
            LogCatUtil.e("UBTMobileAgent", "Context Init not Complete or Server Set UBT-SDK DISABLED....." +
                    "Event type:" + eventType);
            return false;
        }

        boolean allowRun = true;

        long configLimitedValue = -1;
        long realValue = -1;
        // Consecutive events of one type, compared ignoring case, are counted. With the default
        // limit of 200, the 201st in a row is refused. Data-loss metrics are reported only while
        // the count is within the limit plus 10 (201 to 210), so one long streak yields at most 10
        // reports.
        if (this.prevEventType == null || (!this.prevEventType.equalsIgnoreCase(eventType))) {
            this.prevEventType = eventType;
            this.maxRepeatStat.getAndSet(1L);
        } else {
            long currentRepeatNum = this.maxRepeatStat.incrementAndGet();

            long maxRepeat = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXREPEAT", 200L);
            if (currentRepeatNum > maxRepeat) {
                allowRun = false;
                realValue = currentRepeatNum;
                configLimitedValue = maxRepeat;
                if (currentRepeatNum <= maxRepeat + 10) {
                    long currentNum = MsgLoseMetric.Repeat_Num.incrementAndGet();
                    sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo(eventType, contentKey,
                            String.valueOf(currentRepeatNum), MsgLoseMetric.LoseReason.drop_by_repeat.name(), true));
                }
            }
        }

        // The first event of each new second resets both counters and is allowed even if the
        // repeat check above refused it; the repeat count restarts at 1 for the current type.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (nowSecond > currentStatSecond) {
            currentStatSecond = nowSecond;
            maxPerSecondStat.getAndSet(0L);
            maxRepeatStat.getAndSet(1L);
            allowRun = true;
        } else {
            // Within the same second, each further event increments the counter. With the default
            // 300, the first event of the second (which reset the counter to 0) plus counts 1 to
            // 300 pass, so 301 events get through and the 302nd is refused. Loss is reported for
            // counts 301 to 310.
            long maxPerSecond = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXPERSECOND", 300L);
            long currentMaxPerSecondStat = maxPerSecondStat.incrementAndGet();
            if (currentMaxPerSecondStat > maxPerSecond) {
                allowRun = false;
                realValue = currentMaxPerSecondStat;
                configLimitedValue = maxPerSecond;
                if (currentMaxPerSecondStat <= maxPerSecond + 10) {
                    long currentNum = MsgLoseMetric.MaxPerSec_Num.incrementAndGet();
                    sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo(eventType, contentKey,
                            String.valueOf(currentMaxPerSecondStat), MsgLoseMetric.LoseReason.drop_by_maxpersec.name(), true));
                }

            }
        }

        // Refusals are logged with the observed count and the limit that was exceeded; each caller
        // decides whether to also mark the key.
        if (!allowRun) {
            String warnMessage = "用户操作频率达到的限流配置,actualValue:" + realValue + ";limitedValue:" + configLimitedValue;
            LogCatUtil.logWarningForLimitedFrequency(contentKey, eventType, warnMessage);
            LogCatUtil.w("UBTMobileAgent", warnMessage);
        }
        return allowRun;
    }

    /**
     * A priority below 1 is treated as unset and replaced by the dispatcher default for the type;
     * any other value passes through. Example: 0 becomes the m_trace default, and 99 stays 99,
     * which callers read as realtime.
     */
    private short checkPriority(String actionType, short orgPriority) {
        short stPriority = orgPriority;
        if (stPriority < 1) {
            stPriority = DispatcherContext.getInstance().getPriorByType(actionType);
        }
        return stPriority;
    }

    /**
     * Later calls only refresh the client code. The first call stores ids and resolves the process
     * type and vid synchronously, then runs the heavy init on a background thread so the caller is
     * not blocked.
     */
    private void fast_init(final Context context, final String appId, final String cid, final boolean inMainProcess, final Environment env, final Executor executor) {
        if (!initialized.compareAndSet(false, true)) {
            this.clientCode = cid;
            this.glcommonBuilder.cid(cid);
            return;
        }
        this.ubtStartTs = System.currentTimeMillis();
        this.appID = appId;
        // The MCD config app id is filled from appId only when nothing set it before.
        if (TextUtils.isEmpty(UBTInitiator.getInstance().getMcdConfigAPPID())) {
            UBTInitiator.getInstance().setMcdConfigAPPID(appID);
        }
        this.clientCode = cid;
        // The application context is used when available, so the registered receiver and the
        // stored context are not tied to a short-lived Activity.
        Context initContext = context;
        if (initContext != null && initContext.getApplicationContext() != null) {
            initContext = initContext.getApplicationContext();
        }
        // Process detection wins unless it could not decide or main-process checks are blocked;
        // then the caller's inMainProcess flag is used.
        this.runInMainProcess = isRunInMainProcess(initContext);
        if (this.runInMainProcess == null || UBTInitiator.getInstance().isBlockMainProcessCheck()) {
            this.runInMainProcess = inMainProcess;
        }

        this.currentEnv = env;
        // The vid is created before the background work starts, so events logged right after init
        // already carry it.
        this.vid = getInnerVid(initContext);

        final Context finalContext = initContext;
        // Runs UBTInitiator setup, base parameters and receiver registration, then marks init as
        // succeeded and flushes parked messages. The catch does the same marking and flushing, so
        // a failed init still releases noInitMessageList instead of holding messages forever.
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UBTInitiator.getInstance().initializeUBT(finalContext, runInMainProcess, env, true);
                    initBaseParameter(finalContext, true);

                    //connect
                    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                    //usb
                    intentFilter.addAction(USBACTION);
                    // Receiver for connectivity and USB state changes; appTerminated unregisters
                    // it in the main process.
                    finalContext.registerReceiver(networkChangeReceiver, intentFilter);

                    //处理无法立即初始化的消息
                    ubtInitSucceed = true;
                    handleNotInitMessage();
                } catch (Throwable t) {
                    ubtInitSucceed = true;
                    handleNotInitMessage();
                    LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
                }
            }
        };

        // A caller-supplied executor takes precedence; otherwise the SDK's high-priority pool runs
        // the init.
        if (executor != null) {
            executor.execute(initRunnable);
        } else {
            UBTThreadPool.executeHighPriority(initRunnable, 8);
        }
    }

    /**
     * Adds payload meta only once init succeeded; before that the message is returned unchanged. A
     * null message is returned as is.
     */
    private Message fillMetaInMessage(Message message) {
        if (message == null) return message;
        if (ubtInitSucceed) {
            message.setPayload(fillPayLoadMeta(message.getPayload(), message.getRouting_key()));
        }
        return message;
    }

    /**
     * Returns a copy of the payload carrying freshly built meta with the current vid and routing
     * key. A null payload gives null, and if building throws, the result is null too.
     */
    private Payload fillPayLoadMeta(Payload payload, String routingKey) {
        if (payload == null) return null;
        Payload result = null;
        try {
            Payload.PayloadMeta.Builder payloadMetaBuilder = makePayloadMeta(vid, routingKey);
            Payload.PayloadMeta payloadMeta = payloadMetaBuilder.build();
            result = payload.newBuilder()
                    .payload_meta(payloadMeta)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exposures are placed on latestPv or the fallback ids, never on a source-specific page.
     * realtime is set only for priority 99. Errors are logged and the partly filled builder is
     * returned.
     */
    private Exposure.Builder genExposureBuilder(String key, int duration, String data, short priority) {
        Exposure.Builder builder = new Exposure.Builder();
        try {
            builder.ts(System.currentTimeMillis());
            if (latestPv != null) {
                builder.pvid(latestPv.pvid);
                builder.page(latestPv.page);
            } else {
                int pvId = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvId == 0 ? prevPageViewID.get() : pvId));
                builder.page(prevPageID);
            }
            builder.key(key);
            builder.duration(duration);
            builder.realtime(priority == 99);
            builder.data(data);
        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
        return builder;
    }

    /**
     * Works on a copy of tags so the caller's map is left alone, adds log_from=native when
     * missing, and copies every tag into the tag list. realtime is fixed at 0.
     */
    private UserMetric genMetricBodyData(long pvid, String page, String metricName, double value, Map<String, String> tags) {
        UserMetric result = null;
        if (tags == null) {
            tags = new HashMap<>();
        } else {
            tags = new HashMap<>(tags);
        }

        UserMetric.Builder builder = new UserMetric.Builder();
        builder.ts(System.currentTimeMillis());
        builder.pvid(pvid);
        builder.page(page);
        builder.metric_name(metricName);
        builder.metric_value(value);
        builder.realtime(0);
        List<MapFieldEntry> list = new ArrayList<>();
        tags = appendLogFromNative(tags);
        Iterator<String> keys = tags.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            list.add(new MapFieldEntry(key, tags.get(key)));
        }
        builder.tags(list);
        result = builder.build();
        return result;
    }

    /**
     * Returns null when the page id is empty or invalid, the process is not the main one, or the
     * rate limit refuses m_pv. On success it closes the previous page with a duration metric,
     * advances the pvid counter and stores the new PageView in its slot and in latestPv. If
     * something throws later, the partly filled builder is still returned.
     */
    private PageView.Builder genPVBuilder(String pageId, Map<String, Object> attrMap) {
        PageView.Builder builder = new PageView.Builder();
        try {
            if (pageId == null || pageId.trim().length() < 1 || !LogCatUtil.validateKey(pageId)) {
                LogCatUtil.e("UBTMobileAgent", "pageID为空,忽略 m_pv");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_pv", pageId, "", "", false));
                return null;
            }
            if (!isRunInMainProcess()) {
                LogCatUtil.w("UBTMobileAgent", "pageView只能主进程进行调用...");
                return null;
            }

            if (!checkEvent("m_pv", pageId)) {
                return null;
            }

            DebugUtil.showPageId(pageId);
            // Both page-kind flags are cleared first. The previous page's duration is sent before
            // the counter moves and before latestPv changes, so that duration metric still carries
            // the old page's ids.
            isHybridPageView.compareAndSet(true, false);
            isReactPageView.compareAndSet(true, false);

            //先发送上一次的page duration
            sendPVDurationMetric();

            Map<String, Object> orgAttrMap = attrMap;
            if (attrMap == null) {
                attrMap = new HashMap<String, Object>();
            } else {
                attrMap = new HashMap<String, Object>(attrMap);
            }
            // pvAttrMapJson is empty when no attributes were passed; otherwise it is the JSON of
            // the copy, taken before log_from is added.
            if (orgAttrMap == null) {
                this.pvAttrMapJson = "";
            } else {
                this.pvAttrMapJson = JSON.toJSONString(attrMap);
            }

            // Example: counter at 7 and prevPageID "home" give pvid 8, prevpvid 7 and prevpage
            // "home". prevPageID itself is only replaced later, in pageViewSend.
            int prevPvid = this.prevPageViewID.get();
            builder.ts(System.currentTimeMillis());
            builder.page(pageId);
            builder.pvid((long) this.prevPageViewID.incrementAndGet());
            builder.prevpvid((long) prevPvid);
            builder.prevpage(prevPageID);
            builder.realtime(0);
            builder.duration(0L);

            attrMap = appendLogFromNative(attrMap);
            final List<MapFieldEntry> list = new ArrayList<MapFieldEntry>();
            Iterator<String> keys = attrMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                list.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(attrMap.get(key))));
            }
            builder.extra_data(list);

            // log_from decides which slot the new page fills. A hybrid value sets hybridPv and the
            // hybrid flag, crn sets reactPv and the React flag, and anything else sets nativePv.
            // latestPv is updated in every case.
            String log_from = String.valueOf(attrMap.get("log_from"));
            if ("hybrid".equals(log_from)) {
                isHybridPageView.compareAndSet(false, true);
                hybridPv = builder.build();
            } else if ("crn".equals(log_from)) {
                isReactPageView.compareAndSet(false, true);
                reactPv = builder.build();
            } else {
                nativePv = builder.build();
            }
            latestPv = builder.build();
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return builder;
    }

    /**
     * Returns null for an empty or invalid key or when the rate limit refuses the trace. The key
     * is marked with logType when one is given. Otherwise it is marked DEV_TRACE when map data
     * carries the hermes topic classifier, and TRACE in all other cases.
     */
    private UserTrace.Builder genTraceBuilder(String optionKey, Object optionsData, short priority, String logType, String refer_key) {
        UserTrace.Builder builder = new UserTrace.Builder();
        String _refer_ = null;
        try {
            if (optionKey == null || optionKey.trim().length() < 1 || !LogCatUtil.validateKey(optionKey)) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:key为空.Ignore trace event.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_trace", optionKey, "", "", false));
                return null;
            }
            if (!checkEvent("m_trace", optionKey)) {
                // limited;
                LogCatUtil.w("UBTMobileAgent", "lose trace data, trace key is:" + optionKey);
                builder = null;
                LogCatUtil.logWarningForKey(optionKey, TextUtils.isEmpty(logType)
                        ? (optionsData != null && (optionsData instanceof Map)
                        && ((Map) optionsData).containsKey("$.ubt.hermes.topic.classifier"))
                        ? "DEV_TRACE" : "TRACE" : logType); // mark log
                return builder;
            }

            String log_from = "";
            boolean isEmbedded = false;

            //获取_refer_参数
            if (!TextUtils.isEmpty(refer_key)) {
                // The refer string is read before the new key is added, so a trace carries only
                // earlier keys; a key equal to the last one is not added again. Example: queue [a,
                // b] with refer_key b sends the string of [a, b] and leaves the queue unchanged;
                // refer_key c sends the same string and then appends c.
                _refer_ = referQueue.getQueueString();//获取_refer_
                //判断存入队列中的。如果相同则不存
                if (referQueue.isEmpty() || !refer_key.equals(referQueue.getLast())) {
                    referQueue.add(refer_key);
                }

            }
            // Only Map data is copied and enriched with log_from and the refer string. Other data
            // goes to objectConvertToJsonFix unchanged and log_from stays empty, so such traces
            // land on latestPv.
            if (optionsData instanceof Map) {
                Map tmpTraceData = new HashMap<>((Map) optionsData);
                tmpTraceData = appendLogFromNative(tmpTraceData);
                tmpTraceData = addReferToUserData(tmpTraceData, _refer_);
                optionsData = tmpTraceData;
                if (optionsData != null) {
                    log_from = (String) tmpTraceData.get("log_from");
                    isEmbedded = isEmbedded(tmpTraceData);
                }
            }
            Map<String, String> traceParam = TypeConvertUtil.objectConvertToJsonFix(optionsData);
            short _trace_priority = checkPriority("m_trace", priority);
            boolean realtime = _trace_priority == 99;
            long ts = System.currentTimeMillis();

            // Embedded data (a __ubtEmbedded value of "1" while the dispatcher enables embedded
            // sources) stays on latestPv whatever its log_from says.
            PageView pv = latestPv;
            if (!isEmbedded) {
                if ("hybrid".equals(log_from)) {
                    pv = hybridPv;
                } else if ("crn".equals(log_from)) {
                    pv = reactPv;
                }
            }

            if (pv != null) {
                builder.pvid(pv.pvid);
                builder.page(pv.page);
            } else {
                int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvid == 0 ? prevPageViewID.get() : pvid));
                builder.page(prevPageID);
            }
            builder.ts(ts);
            builder.trace_code(optionKey);
            builder.realtime(realtime ? 1 : 0);
            List<MapFieldEntry> list = new ArrayList<MapFieldEntry>();
            Iterator<Map.Entry<String, String>> iterator = traceParam.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                list.add(new MapFieldEntry(entry.getKey(), entry.getValue()));
            }
            builder.extra_data(list);
            LogCatUtil.logWarningForKey(optionKey, TextUtils.isEmpty(logType)
                    ? (optionsData != null && (optionsData instanceof Map)
                    && ((Map) optionsData).containsKey("$.ubt.hermes.topic.classifier"))
                    ? "DEV_TRACE" : "TRACE" : logType); // mark log
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        return builder;
    }

    /**
     * Builds a complete m_trace Message with a fresh sid and payload meta, bypassing context
     * correlation, the section cache and addPackProtobuf. It returns null when the trace builder
     * is refused or building throws.
     */
    private Message genTraceMessage(final String key, final Object data) {
        Message result = null;
        try {
            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            UserTrace.Builder bodyData = genTraceBuilder(key, data, selfDefaultPriority, "TRACE", "");
            if (bodyData != null) {
                long sid = WriteSequence.getSidSequenceNum();
                bodyData.sid(sid);
                Payload.PayloadMeta.Builder payloadMetaBuilder = makePayloadMeta(vid, null);
                Payload.PayloadMeta payloadMeta = payloadMetaBuilder.build();
                Payload payload = new Payload.Builder().trace(bodyData.build()).payload_meta(payloadMeta).build();
                result = new Message("m_trace",
                        UBTDataType.m_trace.ordinal(),
                        "3", selfDefaultPriority, bodyData.ts, payload, "");
            }

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return result;
    }

    /**
     * Creates the vid once, when it is empty and UBT is not blocked, and stores it for all later
     * calls. Without a context it falls back to the dispatcher's context.
     */
    private String getInnerVid(Context context) {
        if (TextUtils.isEmpty(this.vid) && !blockUBT) {
            Context cxt = context;
            if (cxt == null) {
                cxt = DispatcherContext.getInstance().getContext();
            }
            this.vid = UUIDUtil.generateAndSaveUUID(cxt, isRunInMainProcess(cxt));
        }
        return this.vid;
    }

    /**
     * 根据url获取pvid
     */
    private String getMappingNativePvid(String url) {
        // Linear scan of the URL-to-pvid LRU. It returns "" for a null or empty URL, when no entry
        // matches, or on error.
        String result = "";
        if (url == null || url.length() < 1) return result;

        try {
            Iterator<Map.Entry<String, String>> iterator = hybridPvMapping.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (url.equals(entry.getKey())) {
                    result = entry.getValue();
                    break;
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
        return result;
    }

    /**
     * Runs after ubtInitSucceed is set, so new messages already go straight to the Collector. It
     * walks the synchronized list by index, gives each parked message its payload meta, enqueues
     * it, then clears the list.
     */
    private void handleNotInitMessage() {
        LogCatUtil.d("UBTMobileAgent", "handleNotInitMessage size:" + noInitMessageList.size() + ";initSucceed:" + ubtInitSucceed);
        if (noInitMessageList.size() > 0) {
            int index = 0;
            while (index < noInitMessageList.size()) {
                Message message = noInitMessageList.get(index);
                message.setPayload(fillPayLoadMeta(message.getPayload(), message.getRouting_key()));
                addToProtobufSend(message, false);
                index++;
            }
            noInitMessageList.clear();
        }
    }

    /**
     * Routing key from the option map's Routing_keys entry; "" for a null or empty map, and null
     * when the key is absent.
     */
    private String handleOptionsDataRoutingKeys(Map<String, String> optionsData) {
        if (optionsData == null || optionsData.isEmpty()) return "";
        return optionsData.get("Routing_keys");
    }

    /**
     * Order matters: the sid file is set up before anything that takes a sid, and the launch page
     * view starts only after meta and glcommonBuilder exist.
     */
    private void initBaseParameter(Context context, boolean isLowerThanV2) {
        try {
            // 序列号设置
            WriteSequence.sidFileInit(context);
            // 初始化低精指标上报标头
            MsgLoseMetric.initTag(appID, "3.0");
            // The pvid counter is reseeded from storage only while it is still 0, so a value
            // already advanced since pre_init is kept.
            if (prevPageViewID.get() == 0) {
                prevPageViewID = new AtomicInteger(CoreConfigInfoManager.getInstance().getPVID(0));
            }

            // 获取上次UBT session时间
            lastActionTime = DispatcherContext.getInstance().getConfigLong("UBT_LAST_ACTIONTIME", 0L);

            if (!restrictMode) {
                addMeta(context);
                glcommonBuilder = makeCommonBuilder();
                WriteSequence.createLaunchId();
                // Main-process-only work. ubtInitSucceed is still false here, so the
                // sdk_app_launch page view is parked in noInitMessageList and enqueued when the
                // runnable flushes the list. Failures in these checks are logged and do not stop
                // the debug alert.
                if (runInMainProcess) {
                    try {
                        // 发送启动事件
                        UBTMobileAgent.getInstance().startPageView("sdk_app_launch");
                        updateMetaInThread(context);
                        DispatcherContext.getInstance().genUBTRandom();
                        // 检测慢启动情况
                        LoadTimeMetric.getInstance().check(context, ubtStartTs, lastActionTime);
                        // 检测蠕虫病毒
                        WormsCheck.getInstance().check(DispatcherContext.getInstance().getContext());
                        // sensor信息记录
                        SensorCheck.getInstance().startCheck(context);
                    } catch (Throwable t) {
                        LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
                    }

                    //设置debug模式
                    UBTQRDebug.getInstance().debugModelAlert();
                }
            }
        } catch (Throwable t) {
            // On failure, the vid and the common builder are still made available, so later
            // messages carry ids and agent data.
            if (TextUtils.isEmpty(this.vid)) {
                this.vid = getInnerVid(context.getApplicationContext());
            }
            if (glcommonBuilder.agent == null) {
                glcommonBuilder = makeCommonBuilder();
            }
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Returns the current counter whether or not a page view was sent; a refused page view leaves
     * it unchanged.
     */
    private int innerStartPageView(String pageId, Map<String, Object> tagMap, String routingKey) {
        try {
            PageView.Builder builder = genPVBuilder(pageId, tagMap);
            if (builder != null) {
                pageViewSend(builder, pageId, builder.ts, routingKey);
                LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke send pageView. pageID is:" + pageId);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return prevPageViewID.get();
    }

    /**
     * Without context correlation and without whole-section mode, the message is built at once
     * with no page view. Otherwise it is built against currentPageViewBySection when set. If that
     * is not set, the message is parked and null is returned, unless 500 entries already wait;
     * then it is built with no page view. A null return means "held for later", not "dropped".
     */
    private Message isContextCorrelationSend(MsgDataModel msgDataModel, boolean wholeSec) {
        boolean isContextCorrelation = UBTInitiator.getInstance().isContextCorrelation();
        Message result = null;
        if (!isContextCorrelation && !wholeSec) {
            result = msgDataModel.makeMessage(null);
        } else {
            if (currentPageViewBySection != null) {// 缓存中有pageview对象,做数据保存
                result = msgDataModel.makeMessage(currentPageViewBySection);
            } else {
                if (sectionCacheList.size() < CacheListLimitSize) {// 缓存数量判断
                    sectionCacheList.add(new CacheMsgDataModel(msgDataModel));
                } else {
                    result = msgDataModel.makeMessage(null);
                }
            }
        }
        return result;
    }

    /**
     * True only when the dispatcher enables embedded sources and the data's __ubtEmbedded value
     * reads "1" as a string, so both "1" and the number 1 qualify.
     */
    private boolean isEmbedded(Map tmpTraceData) {
        if (tmpTraceData != null && DispatcherContext.getInstance().useUbtEmbeddedSource()) {
            return "1".equals(String.valueOf(tmpTraceData.get("__ubtEmbedded")));
        }
        return false;
    }

    /**
     * True when tags are null or empty or any of sid, pvid, page or vid is empty; only a full set
     * of all four makes addMetricEvent restore the original ids.
     */
    private boolean isNativeDeltaMetric(Map<String, String> tags) {
        return tags == null || tags.isEmpty() ||
                TextUtils.isEmpty(tags.get("sid")) ||
                TextUtils.isEmpty(tags.get("pvid")) ||
                TextUtils.isEmpty(tags.get("page")) ||
                TextUtils.isEmpty(tags.get("vid"));
    }

    /**
     * Converts meta to agent entries, with values as strings. It returns null when meta is empty,
     * which makePayloadMeta later notices and refills once meta has entries.
     */
    private List<MapFieldEntry> makeCommonAgent() {
        List<MapFieldEntry> result = null;
        try {
            if (this.meta != null && !this.meta.isEmpty()) {
                result = new ArrayList<MapFieldEntry>();
                Iterator<Map.Entry<String, String>> metaItr = this.meta.entrySet().iterator();
                while (metaItr.hasNext()) {
                    Map.Entry<String, String> entry = metaItr.next();
                    if (entry != null) {
                        result.add(new MapFieldEntry(entry.getKey(), String.valueOf(entry.getValue())));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * custvars are set only when envMap has entries; errors are logged and the partly built
     * builder is returned.
     */
    private Common.Builder makeCommonBuilder() {
        Common.Builder builder = new Common.Builder();
        try {
            builder.appid(this.appID);
            builder.vid(this.vid);
            builder.cid(this.clientCode);
            builder.agent(makeCommonAgent());
            if (this.envMap != null && !this.envMap.isEmpty()) {
                builder.custvars(makeCommonEnv());
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return builder;
    }

    private List<MapFieldEntry> makeCommonEnv() {
        List<MapFieldEntry> result = new ArrayList<MapFieldEntry>();
        try {
            if (this.envMap != null && !this.envMap.isEmpty()) {
                Iterator<Map.Entry<String, Object>> envItr = this.envMap.entrySet().iterator();
                while (envItr.hasNext()) {
                    Map.Entry<String, Object> entry = envItr.next();
                    if (entry != null) {
                        result.add(new MapFieldEntry(entry.getKey(), String.valueOf(entry.getValue())));
                    }
                }
            }
        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds the tags for a data-loss metric: an empty reason becomes drop_by_args, and the value
     * is included only when needValue is set.
     */
    private Map<String, String> makeDropDataInfo(String actionType, String key, String value,
                                                 String reason, boolean needValue) {
        Map<String, String> info = new HashMap<String, String>();
        reason = TextUtils.isEmpty(reason) ? MsgLoseMetric.LoseReason.drop_by_args.name() : reason;
        info.put("reason", reason);
        info.put("type", actionType);
        info.put("key", key);

        if (needValue) {
            info.put("value", value);
        }

        return info;
    }

    private Message makeMalfunctionMessage(int type, String category, String massage, String
            backtrace, String target, int repeated, Map<String, Object> optional) {
        return makeMalfunctionMessage(type, category, massage, backtrace, target, repeated, optional, "");
    }

    /**
     * Patches the shared glcommonBuilder lazily: a missing vid, an empty agent list or empty
     * custvars are filled from the current state. The meta then takes appid and cid from the
     * fields, vid from the argument, and agent and custvars from glcommonBuilder. routing_keys is
     * set only for a non-empty key.
     */
    private Payload.PayloadMeta.Builder makePayloadMeta(String vid, String routing_key) {
        if (glcommonBuilder == null) {
            glcommonBuilder = makeCommonBuilder();
        } else {
            if (!TextUtils.isEmpty(vid) && TextUtils.isEmpty(glcommonBuilder.vid)) {
                //暂时获取vid,然后去赋值
                glcommonBuilder.vid(vid);
            }

            if (!meta.isEmpty()) {
                List<MapFieldEntry> agentList = glcommonBuilder.agent;
                if (agentList == null || agentList.isEmpty()) {
                    glcommonBuilder.agent(makeCommonAgent());
                }
            }

            if (!envMap.isEmpty()) {
                List<MapFieldEntry> custvarsList = glcommonBuilder.custvars;
                if (custvarsList == null || custvarsList.isEmpty()) {
                    glcommonBuilder.custvars(makeCommonEnv());
                }
            }
        }

        Payload.PayloadMeta.Builder payloadMetaBuilder = new Payload.PayloadMeta.Builder();
        payloadMetaBuilder.appid = this.appID;
        payloadMetaBuilder.vid = vid;
        payloadMetaBuilder.cid = this.clientCode;
        payloadMetaBuilder.agent = glcommonBuilder.agent;
        payloadMetaBuilder.custvars = glcommonBuilder.custvars;
        if (!TextUtils.isEmpty(routing_key)) {
            List<String> keyList = new ArrayList<>();
            keyList.add(routing_key);
            payloadMetaBuilder.routing_keys = keyList;
        }

        return payloadMetaBuilder;
    }

    /**
     * Like trace, but tags the message as m_private and marks the key as PRIVATETRACE; a refused
     * key sends nothing.
     */
    private void makePrivateTrace(String key, Map<String, String> data, short priority, String routingKey) {
        try {

            UserTrace.Builder builder = genTraceBuilder(key, data, priority, "PRIVATETRACE", "");
            if (builder != null) {
                MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_private, priority, builder, routingKey);
                Message message = isContextCorrelationSend(msgDataModel, false);
                if (message != null) {
                    addPackProtobuf(message);
                }
                LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke privateTrace.key:" +
                        builder.trace_code + ";sended:" + (message != null));
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Sends a metric builder through context correlation; whole-section mode forces section
     * handling even without context correlation. A null builder, as returned for refused keys, is
     * ignored.
     */
    private void metricSend(UserMetric.Builder builder, short priority, String routingKey, boolean wholeSec) {
        if (builder == null) return;

        try {
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_metric, priority, builder, routingKey);
            Message message = isContextCorrelationSend(msgDataModel, wholeSec);
            if (message != null) {
                addPackProtobuf(message);
            }

            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke metric send, key:" +
                    builder.metric_name + ";sended:" + (message != null));
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Order: prevPageID is replaced first, the payload is pushed for the later duration metric,
     * and the page-view message is queued. Then the section page view is set if none exists and
     * parked section messages are flushed with it. Business listeners get the previous page id,
     * source and timestamp, and the counter is persisted.
     */
    private void pageViewSend(PageView.Builder builder, String newPageId, long ts, String routingKey) {
        if (builder == null) return;
        try {
            Payload payload = new Payload.Builder().pv(builder.build()).build();
            String prevPageId = this.prevPageID;
            this.prevPageID = newPageId;

            pvUBTDataHolder.push(payload);
            short actionPriority = DispatcherContext.getInstance().getPriorByType("m_pv", (short) 10);
            Message message = new Message("m_pv", UBTDataType.m_pv.ordinal(),
                    "2", actionPriority, ts, payload, routingKey);
            addPackProtobuf(message);
            // 存入当前pageview, 使section能正常发送
            setCurrentPageViewBySection(builder.build());
            // section都创建后, 发送缓存
            sendAllSectionDataCache();

            Map<String, String> jsDataMap = new HashMap<>();
            jsDataMap.put("__ubt_pre_pageID", prevPageId);
            jsDataMap.put("__ubt_pageview_from", "nativeAPI");
            jsDataMap.put("__ubt_pageview_ts", String.valueOf(builder.ts));
            jsDataMap.putAll(TypeConvertUtil.mapFieldEntryToMap(builder.extra_data));
            UBTBusinessManager.getInstance().triggerPageViewAction(builder.page, jsDataMap);
            CoreConfigInfoManager.getInstance().updatePVID(String.valueOf(prevPageViewID.get()));
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
    }

    /**
     * Entries for this PVSpecify value are re-stamped with the new page and pvid and sent; other
     * entries older than 5000 ms are sent with their own page. Example: with now at 10000, an
     * entry with ts 4000 is 6000 ms old, so it is sent and removed; one with ts 6000 stays.
     */
    private void processTopicDataCacheList(String specifyValue, PageView.Builder pageView) {
        try {
            long now = System.currentTimeMillis();
            Iterator<CacheMsgDataModel> itr = pvTopicDataCacheList.iterator();
            while (itr.hasNext()) {
                CacheMsgDataModel itemData = itr.next();
                if (specifyValue.equals(itemData.getIdentify())) {
                    if (UBTDataType.m_trace == itemData.getDataType()) {
                        UserTrace.Builder builder = (UserTrace.Builder) itemData.getDataBuilder();
                        // reset page pvid
                        builder.page(pageView.page);
                        builder.pvid(pageView.pvid);
                        this.traceSend(builder, itemData.getPriority(), itemData.getRouting_key());

                        itr.remove();
                    } else if (UBTDataType.m_metric == itemData.getDataType()) {
                        UserMetric.Builder builder = (UserMetric.Builder) itemData.getDataBuilder();
                        // reset page pvid
                        builder.page(pageView.page);
                        builder.pvid(pageView.pvid);
                        this.metricSend(builder, itemData.getPriority(), itemData.getRouting_key(), false);

                        itr.remove();
                    }
                } else {
                    if (UBTDataType.m_trace == itemData.getDataType()) {
                        UserTrace.Builder builder = (UserTrace.Builder) itemData.getDataBuilder();
                        if (now - builder.ts > 5000L) {
                            this.traceSend(builder, itemData.getPriority(), itemData.getRouting_key());

                            itr.remove();
                        }

                    } else if (UBTDataType.m_metric == itemData.getDataType()) {
                        UserMetric.Builder builder = (UserMetric.Builder) itemData.getDataBuilder();
                        if (now - builder.ts > 5000L) {
                            this.metricSend(builder, itemData.getPriority(), itemData.getRouting_key(), false);

                            itr.remove();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", "processTopicDataCacheList", t);
        }
    }

    /**
     * create session success,send section cache list
     */
    private void sendAllSectionDataCache() {
        // The cache is copied and cleared before sending; each parked model is then built against
        // currentPageViewBySection and passed to addPackProtobuf.
        try {
            if (sectionCacheList != null && !sectionCacheList.isEmpty()) {
                List<CacheMsgDataModel> tmpList = new ArrayList<CacheMsgDataModel>();
                tmpList.addAll(sectionCacheList);
                sectionCacheList.clear();
                for (CacheMsgDataModel model : tmpList) {
                    Message message = null;
                    if (model != null) {
                        MsgDataModel msgDataModel = model.getMsgDataModel();
                        if (null != msgDataModel) {
                            message = msgDataModel.makeMessage(currentPageViewBySection);
                        }
                        if (null != message) {
                            addPackProtobuf(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Sends every waiting entry with whatever page it already holds and empties the list; used at
     * termination and when the 10-entry limit is reached.
     */
    private void sendAllTopicDataCache() {
        Iterator<CacheMsgDataModel> itr = pvTopicDataCacheList.iterator();
        while (itr.hasNext()) {
            CacheMsgDataModel itemData = itr.next();
            if (itemData != null) {
                if (UBTDataType.m_trace == itemData.getDataType()) {
                    this.traceSend((UserTrace.Builder) itemData.getDataBuilder(), itemData.getPriority(), itemData.getRouting_key());
                } else if (UBTDataType.m_metric == itemData.getDataType()) {
                    this.metricSend((UserMetric.Builder) itemData.getDataBuilder(), itemData.getPriority(), itemData.getRouting_key(), false);
                }
            }
            itr.remove(); // remove data from list
        }
    }

    /**
     * Empty names are ignored. The metric goes through addMetricEvent, so tags with full sid,
     * pvid, page and vid keep those ids.
     */
    private void sendMonitorMetric(String key, double value, Map<String, String> tags) {
        try {
            if (key == null || key.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name为空.Ignore sendMonitorMetric event.");
                return;
            }

            addMetricEvent(key, value, tags);

            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMonitorMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Pops the page view pushed by pageViewSend and reports its lifetime in seconds as
     * sdk_app_pv_duration, tagged with its page and page-flow extras. Example: pv ts 1000 and now
     * 4500 give 3500 ms, sent as 3.5. An empty stack sends nothing, and the metric goes through
     * sendMetric, so the rate limiter applies.
     */
    private void sendPVDurationMetric() {
        try {
            if (!pvUBTDataHolder.isEmpty()) {
                long ts = System.currentTimeMillis();
                Payload payload = pvUBTDataHolder.pop();
                if (payload.pv != null) {
                    Map<String, String> tags = new HashMap<>();
                    tags.put("page", payload.pv.page);

                    long duration = ts - payload.pv.ts;
                    List<MapFieldEntry> mapFieldEntryList = payload.pv.extra_data;
                    if (mapFieldEntryList != null && !mapFieldEntryList.isEmpty()) {
                        tags.putAll(TypeConvertUtil.filterPageFlowMapFieldEntryToMap(payload.pv.extra_data));
                    }

                    sendMetric("sdk_app_pv_duration", Double.valueOf(duration / 1000f), tags);
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
    }

    /**
     * first set page send section,destoryed by endPageView
     *
     * @param pageView current last pageView
     */
    private void setCurrentPageViewBySection(PageView pageView) {
        // The first page view after endPageView wins; later page views do not replace it until
        // endPageView clears it.
        if (currentPageViewBySection == null) {
            currentPageViewBySection = pageView;
        }
    }

    private void traceSend(UserTrace.Builder builder, short priority, String routingKey) {
        if (builder == null) return;
        try {
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_trace, priority, builder, routingKey);
            Message message = isContextCorrelationSend(msgDataModel, false);
            if (null != message) {
                addPackProtobuf(message);
            }
            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke trace, key:" +
                    builder.trace_code + ";sended:" + (message != null));

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Turns one JS SDK record into an m_hybrid message. jsData carries priority, dataType,
     * category and the c and d strings. The c array is read at index 0 for the page and index 3
     * for the current URL, and indexes 1 to 3 are overwritten with vid, sid and pvid before
     * sending. Returns false on any failure.
     */
    private boolean track_ubt_js_sdk(String jsDataCode, Map jsData) {
        try {
            isHybridPageView.compareAndSet(false, true);
            if (jsData == null) {
                jsData = new HashMap();
            } else {
                jsData = new HashMap(jsData);
            }
            int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
            // A priority string is parsed as a float and rounded, so "5.6" becomes 6. A result
            // below 1 falls back to the m_hybrid default, and a missing priority keeps 4.
            String tmpPriority = TypeConvertUtil.objectToString(jsData.get("priority"));
            short priorityFactor = 4;
            if (!"".equals(tmpPriority)) {
                float value = Float.parseFloat(tmpPriority);
                priorityFactor = checkPriority("m_hybrid", (short) Math.round(value));
            }
            long ts = System.currentTimeMillis();
            boolean realtime = priorityFactor == 99;
            String type = TypeConvertUtil.objectToString(jsData.get("dataType"));
            boolean isReact = "crn".equals(TypeConvertUtil.objectToString(jsData.get("category")));
            if (pvid == 0) {
                pvid = prevPageViewID.get();
            }
            String vid = this.vid;
            long sid = WriteSequence.getSidSequenceNum();

            Hybrid.Builder builder = new Hybrid.Builder();
            builder.ts(ts);
            builder.type(type);
            builder.realtime(realtime ? 1 : 0);
            // Parsing failures here, or a null common array, end in the catch, so the method
            // returns false.
            JSONArray common = JSON.parseArray(TypeConvertUtil.objectToString(jsData.get("c")));
            String pi = common.getString(0); // 0 位置为pi,header

            String data = TypeConvertUtil.objectToString(jsData.get("d"));
            String current_url = common.getString(3); // 获取url, 3 位置为 pvid

            // A uinfo record starts a hybrid or React page view with a new sid. The data array's
            // positions 1 and 2 receive the previous page and pvid, the counter advances, and the
            // URL is mapped to the new pvid. The new PageView fills reactPv or hybridPv and
            // latestPv. Example: counter 7 gives pvid 8 and common[3] = "8".
            if ("uinfo".equals(type)) {
                // reset sid
                sid = WriteSequence.createSidNumForPV();
                JSONArray jsonArray = JSON.parseArray(data);
                int prevPvid = getPrevPageViewID();
                jsonArray.set(1, prevPageID);
                jsonArray.set(2, String.valueOf(prevPvid));
                // set pv page pvid to js
                data = jsonArray.toJSONString();

                pvid = this.prevPageViewID.incrementAndGet();
                String tmpPvid = String.valueOf(pvid);
                hybridPvMapping.put(current_url, tmpPvid);
                common.set(3, tmpPvid);

                PageView.Builder uinfoBuilder = new PageView.Builder();
                uinfoBuilder.page(pi);
                uinfoBuilder.pvid((long) pvid);
                uinfoBuilder.prevpvid((long) prevPvid);
                uinfoBuilder.prevpage(prevPageID);
                if (isReact) {
                    isReactPageView.compareAndSet(false, true);
                    reactPv = uinfoBuilder.build();
                } else {
                    isReactPageView.compareAndSet(true, false);
                    hybridPv = uinfoBuilder.build();
                }
                latestPv = uinfoBuilder.build();

                // Page attributes are taken from data index 36 when the array has at least 37
                // entries; otherwise pvAttrMapJson is cleared.
                if (jsonArray == null || jsonArray.size() < 37) {
                    pvAttrMapJson = "";
                } else {
                    pvAttrMapJson = jsonArray.getString(36);
                }

                // 存入当前pageview, 使section能正常发送
                setCurrentPageViewBySection(uinfoBuilder.build());
                // section都创建后, 发送缓存
                sendAllSectionDataCache();
                // debug 模式展示 pageID
                DebugUtil.showPageId(pi);

                Map<String, String> jsDataMap = new HashMap<>();
                jsDataMap.put("jsData", data);
                jsDataMap.put("__ubt_pre_pageID", prevPageID);
                jsDataMap.put("__ubt_pageview_from", "hybridAPI");
                jsDataMap.put("__ubt_pageview_ts", String.valueOf(ts));
                UBTBusinessManager.getInstance().triggerPageViewAction(pi, jsDataMap);
                // prevPageID is replaced only after the listeners ran, so they still see the
                // previous page as __ubt_pre_pageID.
                prevPageID = pi;
            } else {
                // 非pv,运营事件
                String pageViewId = String.valueOf(pvid);
                // Other records stay on the current page: the React or hybrid page view's pvid
                // wins over the persisted pvid when present.
                if (isReact) {
                    if (this.reactPv != null) {
                        pageViewId = String.valueOf(this.reactPv.pvid);
                    }
                } else if (this.hybridPv != null) {
                    pageViewId = String.valueOf(this.hybridPv.pvid);
                }
                // For t records the data object gets a pv field of vid.sid.pvid and the page id,
                // then is wrapped in a one-element array; restiming data is only wrapped. Example:
                // vid "v1", sid 12 and pvid 8 give pv "v1.12.8".
                if ("t".equals(type)) {
                    Map mapParser = JSON.parseObject(data);
                    mapParser.put("pv",
                            StringUtil.formatToUSString("%s.%s.%s",
                                    vid, String.valueOf(sid), pageViewId));
                    mapParser.put("pi", pi);
                    List<Map> arrayList = new ArrayList<>();
                    arrayList.add(mapParser);
                    data = JSON.toJSONString(arrayList);
                } else if ("restiming".equals(type)) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    List<JSONObject> list = new ArrayList<>();
                    list.add(jsonObject);
                    data = JSON.toJSONString(list);
                }

                // A pvid recorded for the same URL by its uinfo record takes precedence in
                // common[3] over the page-kind pvid.
                String nativePvId = getMappingNativePvid(current_url);
                if (!"".equals(nativePvId)) {
                    common.set(3, nativePvId);
                } else {
                    common.set(3, pageViewId);
                }
            }

            // 覆盖vid, sid
            common.set(1, vid);
            // vid and sid are overwritten with the native values on every path, so values sent
            // from the JS side are replaced.
            common.set(2, String.valueOf(sid));

            builder.common(common.toJSONString());
            // The message pvid comes from reactPv or hybridPv when available, otherwise from the
            // pvid resolved above.
            long parsePvid = pvid;
            if (isReact) {
                if (reactPv != null) {
                    parsePvid = reactPv.pvid;
                }
            } else if (hybridPv != null) {
                parsePvid = hybridPv.pvid;
            }
            builder.pvid(parsePvid);
            builder.page(pi);
            builder.data(data);

            List<Hybrid> hybridList = new ArrayList<Hybrid>();
            hybridList.add(builder.build());
            Payload payload = new Payload.Builder().hybrid(builder.build()).build();

            Message message = new Message("m_hybrid", UBTDataType.m_hybrid.ordinal(),
                    "1", priorityFactor, ts, payload, "");

            addPackProtobuf(message);
            CoreConfigInfoManager.getInstance().updatePVID(String.valueOf(prevPageViewID.get()));
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
            // Any exception, including malformed JSON, is logged and reported as false; trackJSLog
            // puts that into status.
            return false;
        }
        return true;
    }

    /**
     * Rewrites the ids and replaces custvars with the full current envMap; used after
     * setGlobalVars changes it.
     */
    private Common.Builder updateCommonBuilderEnv(Common.Builder commonBuilder) {
        try {
            commonBuilder.appid(this.appID);
            commonBuilder.vid(this.vid);
            commonBuilder.cid(this.clientCode);
            commonBuilder.custvars(makeCommonEnv());
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        return commonBuilder;
    }

    /**
     * Replaces one agent entry: the last entry with the key is removed and the new pair appended.
     * Example: [access=wifi, os=Android] with access=4G becomes [os=Android, access=4G]. A null
     * agent list stays null and nothing is added.
     */
    private Common.Builder updateCommonBuilderMeta(Common.Builder commonBuilder, String key, String value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                List<MapFieldEntry> agentList = commonBuilder.agent;
                if (agentList != null) {

                    int index = -1;
                    for (int i = 0; i < agentList.size(); i++) {
                        if (key.equals(agentList.get(i).key)) {
                            index = i;
                        }
                    }

                    if (index >= 0) {
                        agentList.remove(index);
                    }
                    agentList.add(new MapFieldEntry(key, value));
                }

                commonBuilder.agent(agentList);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return commonBuilder;
    }

    /**
     * Same replacement as the single-key overload, applied to each entry of newMeta in turn.
     */
    private Common.Builder updateCommonBuilderMeta(Common.Builder commonBuilder, Map<String, String> newMeta) {
        try {
            if (newMeta != null && !newMeta.isEmpty()) {
                List<MapFieldEntry> agentList = commonBuilder.agent;
                if (agentList != null) {
                    Iterator<Map.Entry<String, String>> iterator = newMeta.entrySet().iterator();
                    while (iterator.hasNext()) {

                        Map.Entry<String, String> entry = iterator.next();

                        if (entry != null) {
                            int index = -1;
                            for (int i = 0; i < agentList.size(); i++) {
                                if (entry.getKey().equals(agentList.get(i).key)) {
                                    index = i;
                                }
                            }

                            if (index >= 0) {
                                agentList.remove(index);
                            }
                            agentList.add(new MapFieldEntry(entry.getKey(), entry.getValue()));
                        }
                    }

                }

                commonBuilder.agent(agentList);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return commonBuilder;
    }

    /**
     * Adds the emulator and proxy values to both meta and glcommonBuilder; called from the
     * main-process part of initBaseParameter.
     */
    private void updateMetaInThread(Context context) {
        Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put("emu", String.valueOf(EmulatorUtils.isEmulator(context)));
        tmpMap.put("proxy", SystemInfoMetric.getProxy(context));
        meta.putAll(tmpMap);
        glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, tmpMap);
    }

    /**
     * Persists the page-view counter and the last action time, so the next launch reads them back
     * in pre_init and initBaseParameter.
     */
    private void updateSessionInfo() {
        CoreConfigInfoManager.getInstance().updatePVID(String.valueOf(prevPageViewID.get()));
        Map<String, String> changeMap = new HashMap<>(8);
        changeMap.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
        DispatcherContext.getInstance().updateConfig(changeMap);
    }

    /**
     * Parked PVSpecify entries are flushed in every process. Only the main process persists
     * session info, sends the last page's duration, closes the sequence file and unregisters the
     * receiver.
     */
    @Override
    public void appTerminated() {
        try {
            sendAllTopicDataCache();
            if (isRunInMainProcess()) {

                updateSessionInfo();

                sendPVDurationMetric();

                WriteSequence.sequenceFileClose();

                DispatcherContext.getInstance().getContext().unregisterReceiver(networkChangeReceiver);
            }

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke appTerminated.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    @Deprecated
    public void appendCurrentPVAttributes(Map<String, Object> attributes) {
        try {
            if (attributes == null || attributes.isEmpty()) return;
            preAttrMap.putAll(attributes);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

    }

    /**
     * Hands out page identities, starting at 1 for each process run.
     */
    @Override
    public int createPageviewIdentify() {
        return pvIdentify.incrementAndGet();
    }

    /**
     * Copies data and tags it with the DebugCustom classifier, so on the trace path
     * genTraceBuilder marks the key as DEV_TRACE. A gdpr option of "1" routes it through
     * privateTrace with string values; otherwise it goes through trace with the options.
     */
    public void debugTrace(final String key, final Map<String, ?> data, final Map<String, String> option) {

        Map<String, Object> userCustomData = null;
        if (data == null) {
            userCustomData = new HashMap<String, Object>();
        } else {
            userCustomData = new HashMap<String, Object>(data);
        }

        userCustomData.put("$.ubt.hermes.topic.classifier", "DebugCustom");
        try {
            String routing_key = "";
            if (option != null && !option.isEmpty()) {
                routing_key = option.get("$.event.option.gdpr");
            }
            if ("1".equals(routing_key)) {
                privateTrace(key, TypeConvertUtil.objectMapConvertToStringMap(userCustomData), option);
            } else {
                trace(key, userCustomData, option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Message directlySendMalfunction(int type, String category, String massage, String backtrace, String target, int repeated, Map<String, Object> optional) {
        return makeMalfunctionMessage(type, category, massage, backtrace, target, repeated, optional);
    }

    /**
     * Clears the section page view; the next page view becomes the new one for section handling.
     */
    @Override
    public void endPageView() {
        currentPageViewBySection = null;
    }

    /**
     * Returns null for a missing or invalid key or value, or when the rate limit refuses it. Tags
     * are copied and stringified. realtime is set only for priority 99, after an unset priority
     * has been replaced with the default.
     */
    public UserMetric.Builder genUserMetricBuilder(final String key, final Number value, final Map<String, ? extends Object> tags, final short priority, String routingKey) {
        UserMetric.Builder builder = null;
        try {
            if (key == null || value == null || key.trim().length() < 1 || !LogCatUtil.validateKey(key)) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore sendMetric event.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_metric", key, String.valueOf(value), "", true));
                return builder;
            }
            if (!checkEvent("m_metric", key)) {
                // limited;
                LogCatUtil.w("UBTMobileAgent", "lose sendMetric data, Metric key is:" + key);
                LogCatUtil.logWarningForKey(key, "METRIC");
                return builder;
            }

            short selfDefaultPriority = checkPriority("m_metric", priority);
            boolean realtime = selfDefaultPriority == 99;

            Map<String, Object> tmpMap;
            if (tags == null) {
                tmpMap = new HashMap<>();
            } else {
                tmpMap = new HashMap<>(tags);
            }

            long ts = System.currentTimeMillis();
            builder = new UserMetric.Builder();
            builder.ts(ts);
            PageView pv = latestPv;
            boolean isEmbedded = false;
            tmpMap = appendLogFromNative(tmpMap);
            String log_from = String.valueOf(tmpMap.get("log_from"));
            isEmbedded = isEmbedded(tmpMap);
            if (!isEmbedded) {
                if ("hybrid".equals(log_from)) {
                    pv = hybridPv;
                } else if ("crn".equals(log_from)) {
                    pv = reactPv;
                }
            }
            if (pv != null) {
                builder.pvid(pv.pvid);
                builder.page(pv.page);
                // A crash reported within 10 s of the app going to the background is placed on the
                // page before sdk_enter_background. Example: a background page with ts 100000 and
                // a crash at 105000 differ by 5000 ms, so prevpvid and prevpage are used.
                if ("o_crash_happened".equals(key) && "sdk_enter_background".equals(pv.page) &&
                        (ts - pv.ts) < 10 * 1000) { // App 10 second
                    // crash前10秒内进入后台时，使用前一个页面的pvid和page
                    builder.pvid(pv.prevpvid);
                    builder.page(pv.prevpage);
                }
            } else {
                int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvid == 0 ? prevPageViewID.get() : pvid));
                builder.page(prevPageID);
            }

            builder.metric_name(key);
            builder.metric_value(value.doubleValue());
            builder.realtime(realtime ? 1 : 0);
            List<MapFieldEntry> list = new ArrayList<>();
            Iterator<String> iterator = tmpMap.keySet().iterator();
            while (iterator.hasNext()) {
                String tmpKey = iterator.next();
                list.add(new MapFieldEntry(
                        tmpKey,
                        TypeConvertUtil.objectToString(tmpMap.get(tmpKey))
                ));
            }
            builder.tags(list);

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMetric.name:" +
                    key + " value:" + value + " priority:" + selfDefaultPriority);
            LogCatUtil.logWarningForKey(key, "METRIC"); // real send to Collector

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return builder;
    }

    public String getAppID() {
        return appID;
    }

    public String getClientCode() {
        return clientCode;
    }

    /**
     * uid is empty when envMap has no UID; meta is put into the result as the live map, not a
     * copy.
     */
    public HashMap<String, Object> getCommonDataForDebug() {
        HashMap<String, Object> map = new HashMap<>();

        Object uid = envMap.get("UID");
        if (uid == null || uid == "") {
            uid = "";
        }

        map.put("vid", vid);
        map.put("cid", clientCode);
        map.put("uid", uid.toString());

        map.put("meta", meta);
        map.put("env", this.currentEnv != null ? this.currentEnv.toString() : "");
        map.put("debug", "1");
        map.put("appid", appID);
        map.put("desity", PxDipUtil.getDesity(DispatcherContext.getInstance().getContext()));
        return map;
    }

    public Environment getCurrentEnv() {
        return currentEnv;
    }

    @Override
    public Map<String, String> getCurrentPage() {
        return getCurrentPage(false);
    }

    /**
     * 获取当前的USB状态
     */
    public String getCurrentUSBStatus() {
        return usbStatus;
    }

    /**
     * Maps up to four entries of each array to fixed tag names and ignores any extras. Example:
     * ["a", "b"] and null give {_extra_dim1=a, _extra_dim2=b}.
     */
    public Map<String, String> getCustomerAggregateMap(String[] extra_dims, String[] extra_dimsA) {
        Map<String, String> tmpMap = new HashMap<String, String>();
        if (extra_dims != null) {
            if (extra_dims.length >= 1) {
                tmpMap.put("_extra_dim1", extra_dims[0]);
            }
            if (extra_dims.length >= 2) {
                tmpMap.put("_extra_dim2", extra_dims[1]);
            }
            if (extra_dims.length >= 3) {
                tmpMap.put("_extra_dim3", extra_dims[2]);
            }
            if (extra_dims.length >= 4) {
                tmpMap.put("_extra_dim4", extra_dims[3]);
            }
        }
        if (extra_dimsA != null) {
            if (extra_dimsA.length >= 1) {
                tmpMap.put("_extra_dimA", extra_dimsA[0]);
            }
            if (extra_dimsA.length >= 2) {
                tmpMap.put("_extra_dimB", extra_dimsA[1]);
            }
            if (extra_dimsA.length >= 3) {
                tmpMap.put("_extra_dimC", extra_dimsA[2]);
            }
            if (extra_dimsA.length >= 4) {
                tmpMap.put("_extra_dimD", extra_dimsA[3]);
            }
        }
        return tmpMap;
    }

    /**
     * Merged view: cid first, then envMap, then meta, so on duplicate keys meta wins, and either
     * map can override cid.
     */
    public Map<String, Object> getGlobalInfo() {
        Map<String, Object> tmp = new HashMap<String, Object>();
        tmp.put("cid", clientCode);
        if (envMap != null && !envMap.isEmpty()) {
            tmp.putAll(envMap);
        }

        if (meta != null && !meta.isEmpty()) {
            tmp.putAll(meta);
        }

        return tmp;
    }

    public String getPageID() {
        return prevPageID;
    }

    /**
     * Outside the main process the counter does not advance, so the persisted PVID is returned
     * instead.
     */
    public int getPrevPageViewID() {
        if (!isRunInMainProcess()) {
            long pvid = CoreConfigInfoManager.getInstance().getPVID(0);
            return (int) pvid;
        }

        return prevPageViewID.get();
    }

    public String getVid() {
        return getInnerVid(DispatcherContext.getInstance().getContext());
    }

    /**
     * pre_init runs even when UBT is blocked, so the dispatcher context exists for later calls.
     */
    @Override
    public void init(final Context context, final String appId, final String cid, final boolean inMainProcess, final Environment env) {
        pre_init(context);
        if (blockUBT) return;

        fast_init(context, appId, cid, inMainProcess, env, null);
    }

    @Override
    public void initDeltaMetric(String metricName, double initValue) {
        try {
            // Math.abs(x) > Double.MAX_VALUE is true only for positive or negative infinity; such
            // values and empty or invalid names are reported as data loss.
            if (TextUtils.isEmpty(metricName) || Math.abs(initValue) > Double.MAX_VALUE || !LogCatUtil.validateKey(metricName)) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者initValue值溢出,忽略 initDeltaMetric");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_metric", metricName, String.valueOf(initValue), "", true));
                return;
            }

            DeltaMetricModel.initOrUpdateDeltaMetric(metricName, initValue);

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke initDeltaMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    public boolean isRestrictMode() {
        return restrictMode;
    }

    public boolean isRunInMainProcess() {
        return isRunInMainProcess(DispatcherContext.getInstance().getContext());
    }

    /**
     * Builds an m_metric message with priority 4 but does not enqueue it. Payload meta is filled
     * only after init succeeded, and the result is null when the metric is refused.
     */
    public Message makeCustomerUserMetricMsg(String key, Number value, Map<String, ? extends Object> tags) {
        Message result = null;

        try {
            short selfDefaultPriority = 4;
            UserMetric.Builder builder = genUserMetricBuilder(key, value, tags, selfDefaultPriority, "");
            if (builder != null) {
                Message message = new MsgDataModel(UBTDataType.m_metric, selfDefaultPriority, builder, "").
                        makeMessage(null);
                if (message != null) {
                    result = fillMetaInMessage(message);
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        return result;
    }

    /**
     * Sets up the dispatcher and app-status contexts and reseeds the page-view counter from
     * storage.
     */
    public void pre_init(Context context) {
        DispatcherContext.getInstance().initUBTContext(context);
        AppStatus.getInstance().setApplicationContext(context);
        prevPageViewID = new AtomicInteger(CoreConfigInfoManager.getInstance().getPVID(0));
    }

    /**
     * A Strategy of "99" raises the priority to 99 (realtime), and Routing_keys becomes the
     * routing key.
     */
    @Override
    public void privateTrace(String key, Map<String, String> data, Map<String, String> optionsData) {
        short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType("m_trace",
                (short) 6);
        if (optionsData != null && !optionsData.isEmpty()) {
            String Strategy = optionsData.get("Strategy");
            String Routing_keys = optionsData.get("Routing_keys");
            if (Strategy != null && "99".equals(Strategy)) {
                selfDefaultPriority = 99;
            }
            makePrivateTrace(key, data, selfDefaultPriority, Routing_keys);
        }else {
            makePrivateTrace(key, data, selfDefaultPriority, null);
        }
    }

    /**
     * 解析URL参数
     */
    public boolean processURL(String url) {
        return UBTQRDebug.getInstance().processURL(url);
    }

    /***
     * DeltaMetric: delta指标上报
     *
     * @param metricName
     *            String
     * @param curValue
     *            double
     */
    @Override
    public void sendDeltaMetric(String metricName, double curValue, Map<String, String> tags) {
        try {
            if (TextUtils.isEmpty(metricName) || Math.abs(curValue) > Double.MAX_VALUE || !LogCatUtil.validateKey(metricName)) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者curValue值溢出,忽略 sendDeltaMetric");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_metric", metricName, String.valueOf(curValue), "", true));
                return;
            }

            if (!checkEvent("m_metric", metricName)) {
                return;
            }

            // The value sent is the one DeltaMetricModel returns for this name. It is checked
            // again for infinity before going through addMetricEvent.
            double deltaValue = DeltaMetricModel.initOrUpdateDeltaMetric(metricName, curValue);
            if (Math.abs(deltaValue) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "sendDeltaMetric deltaValue值溢出,忽略 sendDeltaMetric");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_metric", metricName, String.valueOf(deltaValue), "", true));
                return;
            }

            addMetricEvent(metricName, deltaValue, tags);

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendDeltaMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    @Deprecated
    public void sendEvent(String type, String target, String category, Map<String, Object> optionsData) {
        sendEvent(type, target, category, optionsData, null);
    }

    public void sendMalfunction(int type, String category, String message, String backtrace, String target,
                                int repeated, Map<String, Object> tags) {

        try {

            Message msg = makeMalfunctionMessage(type, category, message, backtrace, target, repeated, tags);
            if (null != msg) {
                addPackProtobuf(msg);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void sendMetric(String key, Number value, Map<String, ? extends Object> tags) {
        sendMetric(key, value, tags, DispatcherContext.getInstance().getPriorByType("m_metric",
                (short) 3));
    }

    public void setCloseUBTLimit(boolean on) {
        closeUBTLimit = on;
    }

    /**
     * Stores each entry with a non-empty key in envMap, rebuilds custvars, then forwards long and
     * lat to the GPS check; each is empty when absent.
     */
    @Override
    public void setGlobalVars(Map<String, Object> tags) {
        try {
            if (tags == null || tags.isEmpty()) return;
            String longgitude = "";
            String latitude = "";
            Iterator<Map.Entry<String, Object>> itr = tags.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                if (TextUtils.isEmpty(entry.getKey())) continue;
                envMap.put(entry.getKey(), entry.getValue());

                if ("long".equals(entry.getKey())) {
                    longgitude = String.valueOf(entry.getValue());
                }
                if ("lat".equals(entry.getKey())) {
                    latitude = String.valueOf(entry.getValue());
                }
            }

            glcommonBuilder = updateCommonBuilderEnv(glcommonBuilder);

            // 处理GPS
            GPSCheck.getInstance().saveGPS(longgitude, latitude);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Only stores the flag and sets up the dispatcher context; it affects init and vid creation
     * called afterwards.
     */
    public void setNeedBlockUBT(boolean blockUBT, Context context) {
        this.blockUBT = blockUBT;
        if (context != null) {
            DispatcherContext.getInstance().initUBTContext(context);
            String blockMessage = "need Block ubt:" + this.blockUBT;
        }
    }

    /**
     * 限制模式，开启后，禁止所有数据发送
     */
    public void setRestrictMode(boolean isOn) {
        // Takes effect from the next message on, because addPackProtobuf and addToProtobufSend
        // check the flag on each call.
        restrictMode = isOn;
        if (!isOn) {
            // 退出后，允许重新初始化
            initialized.compareAndSet(true, false);
        }
    }

    /**
     * Starts a hybrid page view on the native side and returns its header as JSON without sending
     * anything: a new sid, the previous page and pvid, and the incremented pvid. Example in the
     * main process: counter 7 and prevPageID "home" give ppi "home", ppv "7" and pvid "8".
     * hybridPv and prevPageID are replaced and the counter persisted; latestPv is left as it was.
     */
    @Override
    public String startHybridPage(String hybridPageId) {
        Map<String, String> hybridPageMap = new HashMap<>();
        isHybridPageView.compareAndSet(false, true);
        isReactPageView.compareAndSet(true, false);

        hybridPageMap.put("ver", "1.0");
        hybridPageMap.put("vid", vid);
        hybridPageMap.put("sid", String.valueOf(WriteSequence.createSidNumForPV()));
        hybridPageMap.put("ppi", prevPageID);
        hybridPageMap.put("ppv", String.valueOf(getPrevPageViewID()));
        hybridPageMap.put("pvid", String.valueOf(prevPageViewID.incrementAndGet()));
        hybridPageMap.put("seq", String.valueOf(0));

        PageView.Builder builder = new PageView.Builder();
        builder.page(hybridPageId);
        builder.pvid((long) prevPageViewID.get());
        builder.prevpvid((long) getPrevPageViewID());
        builder.prevpage(prevPageID);

        hybridPv = builder.build();

        prevPageID = hybridPageId;
        CoreConfigInfoManager.getInstance().updatePVID(String.valueOf(prevPageViewID.get()));
        LogCatUtil.i("UBTMobileAgent", "Start Hybrid Page Json:" + JSON.toJSONString(hybridPageMap) + "\n");
        return JSON.toJSONString(hybridPageMap);
    }

    @Override
    public int startPageView(String pageId) {
        return innerStartPageView(pageId, null, null);
    }

    /**
     * Uses the dispatcher's trace priority (default 6), with no routing key or refer key.
     */
    @Override
    public void trace(String key, Object data) {
        short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType("m_trace",
                (short) 6);
        trace(key, data, selfDefaultPriority, null, "");
    }

    @Override
    public UBTObject traceWithCode(String code) {
        UBTObject templateObj = null;
        try {
            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType("m_trace",
                    (short) 6);
            templateObj = new UBTObject(code, selfDefaultPriority);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        return templateObj;
    }

    /**
     * Serialises userData to JSON on the pool thread and calls the string overload there, so
     * validation and rate limiting also run off the caller's thread. Empty or null data becomes
     * "".
     */
    public void trackExposure(final String key, final int duration, final Map<String, String> userData, final Map<String, String> optionsData) {
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String userDataString = "";
                if (userData != null && !userData.isEmpty()){
                    userDataString = JsonUtil.toFastJsonString(userData);
                }

                trackExposure(key, duration, userDataString, optionsData);
            }
        });
    }

    /**
     * ubt_js_sdk records go to track_ubt_js_sdk and return status true or false. domain_lookup
     * returns the CDN lookup result or status fail. test_case_record is passed to the recording
     * listener and returns an empty map, and any other code returns status fail.
     */
    @Override
    public Map<String, String> trackJSLog(String jsDataCode, Map jsData) {
        Map<String, String> result = new HashMap<>(8);
        if ("ubt_js_sdk".equals(jsDataCode)) {
            boolean realSend = track_ubt_js_sdk(jsDataCode, jsData);
            result.put("status", String.valueOf(realSend));
        } else if ("domain_lookup".equals(jsDataCode)) {
            if (jsData == null) {
                jsData = new HashMap<>();
            } else {
                jsData = new HashMap(jsData);
            }
            Map<String, String> tmpMap = CDNCheck.getInstance().domainLookup((String) jsData.get("host"));
            if (tmpMap == null || tmpMap.size() < 1) {
                result.put("status", "fail");
            } else {
                result.putAll(tmpMap);
            }
        } else if ("test_case_record".equals(jsDataCode)) {
            if (jsData != null) {
                if (jsData == null) {
                    jsData = new HashMap<>();
                } else {
                    jsData = new HashMap(jsData);
                }
                IRecordCaseListener recordListener = RecordCaseManager.getInstance().getRecordCaseListener();
                if (recordListener != null) {
                    recordListener.startHybridRecord(jsData);
                }
            }
        } else {
            result.put("status", "fail");
        }

        LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trackJSLog. code is:" + jsDataCode);
        return result;
    }

    @Override
    public void trackMonitor(String key, Number value, Map<String, ?> tags) {
        trackMonitor(key, value, tags, null);
    }

    @Override
    public void updateClientCode(String clientCode) {
        this.clientCode = clientCode;
        this.glcommonBuilder.cid(clientCode);
    }

    /**
     * Converts a React Native error map into the JS SDK's error record and sends it through
     * trackJSLog with category crn. message, stack and type feed the record; all other keys are
     * passed on as an extra map.
     */
    @Override
    public void wrapReactJSException(Map rnData) {
        String errorName = "";
        try {
            if (rnData == null || rnData.isEmpty()) {
                LogCatUtil.w("UBTMobileAgent", "wrapReactJSException rnData is null, will ignore.");
                return;
            }
            Map optionsData = new HashMap(rnData);
            /**
             * 1.获取message字段，按照顺序解析file/lineNumber/column/methodName字段
             */
            errorName = TypeConvertUtil.objectToString(optionsData.get("message"));
            String jsMethod = "";
            String jsCloumn = "";
            String jsFile = "";
            StringBuilder sb = new StringBuilder();
            // Each stack frame becomes a line "method @file :line :column", for example render
            // @main.js :10 :5; the first frame also supplies the file and column fields. A missing
            // stack leaves them empty.
            JSONArray stackUpData = JSON.parseArray(TypeConvertUtil.objectToString(optionsData.get("stack")));
            if (stackUpData != null) {
                String tmpLineNumber = "";
                String tmpColumn = "";
                String tmpFile = "";
                if (stackUpData.size() >= 1) {
                    JSONObject jsonObject = (JSONObject) stackUpData.get(0);
                    tmpLineNumber = StringUtil.formatNullString(jsonObject.getString("lineNumber"));
                    tmpColumn = StringUtil.formatNullString(jsonObject.getString("column"));
                    tmpFile = StringUtil.formatNullString(jsonObject.getString("file"));
                }
                jsMethod = tmpLineNumber;
                jsCloumn = tmpColumn;
                jsFile = tmpFile;

                for (int i = 0; i < stackUpData.size(); i++) {
                    JSONObject jsonObject = (JSONObject) stackUpData.get(i);
                    // 拼接stack
                    sb.append(StringUtil.formatToUSString("%s @%s :%d :%d", jsonObject.getString("methodName"),
                            jsonObject.getString("file"), jsonObject.getIntValue("lineNumber"),
                            jsonObject.getIntValue("column")));
                    sb.append("\r\n");
                }
            }

            // Header list for the c field: the page (reactPv's page or prevPageID), vid, the
            // current pvid, the SDK version and CRN. track_ubt_js_sdk later overwrites positions 1
            // to 3.
            Map wrapMap = new HashMap(5);
            wrapMap.put("category", "crn");
            wrapMap.put("dataType", "error");
            wrapMap.put("priority", "0");
            List<Object> cList = new ArrayList<>(12);
            cList.add(reactPv == null ? prevPageID : reactPv.page);
            cList.add(vid);
            cList.add("");
            cList.add(getPrevPageViewID());
            cList.add("");
            cList.add("");
            cList.add("");
            cList.add(getSdkVersion());
            cList.add("");
            cList.add("CRN");
            wrapMap.put("c", JSON.toJSONString(cList));
            /**
             * 2.封装成js中数据结构
             */
            List dList = new ArrayList(18);
            dList.add("9"); // messageID
            dList.add(errorName); // message
            dList.add(jsMethod); // line
            dList.add(jsFile); // file
            dList.add("Crn-error"); // channel
            dList.add("");
            dList.add(System.currentTimeMillis()); // ts
            dList.add("1");
            dList.add("0");
            dList.add(TypeConvertUtil.objectToString(optionsData.get("type")));
            dList.add(jsCloumn);
            dList.add(sb.toString());
            Map reDataMap = new HashMap(rnData);
            reDataMap.remove("message");
            reDataMap.remove("stack");
            reDataMap.remove("type");
            dList.add(reDataMap);
            wrapMap.put("d", JSON.toJSONString(dList));

            trackJSLog("ubt_js_sdk", wrapMap);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke wrapReactJSException, errorName is:" + errorName);
    }

    /**
     * Once known, the answer is cached; it is found by comparing the package name with the current
     * process name. Without a context, or while checks are blocked, nothing is cached and false is
     * returned, so a later call can still decide.
     */
    private boolean isRunInMainProcess(Context context) {
        if (this.runInMainProcess != null) {
            return this.runInMainProcess;
        }
        if (context != null && !UBTInitiator.getInstance().isBlockMainProcessCheck()) {
            this.runInMainProcess = context.getPackageName().equals(SystemInfoMetric.getProcessName());
        }

        return this.runInMainProcess == null ? false : this.runInMainProcess;
    }

    /**
     * Returns null for type 0, an empty category or a refused event. Otherwise it builds the
     * malfunction on latestPv or the fallback ids and routes it through isContextCorrelationSend,
     * which may also return null while the message waits in the section cache. Callers decide
     * whether to enqueue the result.
     */
    private Message makeMalfunctionMessage(int type, String category, String message, String backtrace,
                                           String target, int repeated, Map<String, Object> tags, String orgid) {
        Message result = null;
        try {
            /**
             * 参数合法性检查
             */
            if (type == 0 || category == null || category.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:type=0 或者 category为空.Ignore Malfunction.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_malfunction", category, String.valueOf(type), "", false));
                return result;
            }

            if (!checkEvent("m_malfunction", category)) {
                LogCatUtil.w("UBTMobileAgent", "lose sendMalfunction data, Malfunction type is:" + type);
                return result;
            }

            Map<String, Object> tmpTags = tags;
            if (tmpTags == null) {
                tmpTags = new HashMap<>();
            } else {
                tmpTags = new HashMap<>(tags);
            }

            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType(
                    "m_malfunction", (short) 4);
            long ts = System.currentTimeMillis();
            Malfunction.Builder builder = new Malfunction.Builder();

            builder.ts(ts);
            PageView pv = latestPv;
            if (pv != null) {
                builder.pvid(pv.pvid);
                builder.page(latestPv.page);
            } else {
                int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvid == 0 ? prevPageViewID.get() : pvid));
                builder.page(prevPageID);
            }
            builder.type(type);
            builder.category(category);
            builder.message(message);
            builder.backtrace(backtrace);
            builder.target(target);

            builder.repeated(repeated);
            builder.realtime(0);
            builder.orgid(orgid);
            tmpTags = appendLogFromNative(tmpTags);
            List<MapFieldEntry> list = new ArrayList<>();
            Iterator<String> iterator = tmpTags.keySet().iterator();
            while (iterator.hasNext()) {
                String tmpKey = iterator.next();
                list.add(new MapFieldEntry(
                        tmpKey,
                        TypeConvertUtil.objectToString(tmpTags.get(tmpKey))
                ));
            }
            builder.extra_data(list);
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_malfunction, selfDefaultPriority, builder, "");
            result = isContextCorrelationSend(msgDataModel, false);

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMalfunction.");

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return result;
    }

    /**
     * sid is the temporary sid when useTempSid is set, otherwise the cached sequence. The page
     * comes from reactPv when the React flag is set, from hybridPv for hybrid, and from nativePv
     * otherwise; "hybrid" is the flag's text, "true" or "false".
     */
    public Map<String, String> getCurrentPage(boolean useTempSid) {
        Map<String, String> resultMap = new HashMap<>();
        try {
            resultMap.put("clientcode", clientCode);
            resultMap.put("vid", vid);
            resultMap.put("sid", String.valueOf(useTempSid ? WriteSequence.getTempSid() : WriteSequence.getCacheSidSequenceNum()));
            resultMap.put("pvid", String.valueOf(prevPageViewID.get()));
            String page = "";
            String prevpage = "";
            if (isReactPageView.get()) {
                if (reactPv != null) {
                    page = reactPv.page;
                    prevpage = reactPv.prevpage;
                }
            } else if (isHybridPageView.get()) {
                if (isReactPageView.get()) {
                    if (reactPv != null) {
                        page = reactPv.page;
                        prevpage = reactPv.prevpage;
                    }
                } else if (hybridPv != null) {
                    page = hybridPv.page;
                    prevpage = hybridPv.prevpage;
                }
            } else if (nativePv != null) {
                page = nativePv.page;
                prevpage = nativePv.prevpage;
            }

            resultMap.put("page", page);
            resultMap.put("hybrid", String.valueOf(isHybridPageView));
            resultMap.put("prevpage", prevpage);
            resultMap.put("info", pvAttrMapJson);
        } catch (Throwable throwable) {
            LogCatUtil.e("UBTMobileAgent", throwable.getMessage());
        }
        return resultMap;
    }

    /**
     * The routing key comes from the Routing_keys entry in tags. Events are placed on the page
     * matching log_from unless they are embedded.
     */
    @Override
    @Deprecated
    public void sendEvent(String type, String target, String category, Map<String, Object> optionsData, Map<String, String> tags) {
        try {
            if (type == null || type.trim().length() < 1 || !LogCatUtil.validateKey(type)) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:type为空.Ignore userAction event.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_action", type, "", "", false));
                return;
            }

            if (!checkEvent("m_action", type)) {
                // limited;
                LogCatUtil.w("UBTMobileAgent", "lose sendEvent data, Event type is:" + type);
                LogCatUtil.logWarningForKey(type, "ACTION");
                return;
            }

            Map<String, Object> tmpData = optionsData;
            if (tmpData == null) {
                tmpData = new HashMap<>();
            } else {
                tmpData = new HashMap<>(optionsData);
            }

            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType(
                    "m_action", (short) 4);
            long ts = System.currentTimeMillis();

            UserAction.Builder builder = new UserAction.Builder();
            builder.ts(ts);

            PageView pv = latestPv;
            tmpData = appendLogFromNative(tmpData);
            String log_from = String.valueOf(tmpData.get("log_from"));
            boolean isEmbedded = isEmbedded(tmpData);
            if (!isEmbedded) {
                if ("hybrid".equals(log_from)) {
                    pv = hybridPv;
                } else if ("crn".equals(log_from)) {
                    pv = reactPv;
                }
            }
            if (pv != null) {
                builder.pvid(pv.pvid);
                builder.page(pv.page);
            } else {
                int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvid == 0 ? prevPageViewID.get() : pvid));
                builder.page(prevPageID);
            }

            builder.action_code(type);
            builder.target(target);
            builder.category(category);
            builder.realtime(0);
            List<MapFieldEntry> list = new ArrayList<>();
            Iterator<String> iterator = tmpData.keySet().iterator();
            while (iterator.hasNext()) {
                String tmpKey = iterator.next();
                list.add(new MapFieldEntry(
                        tmpKey,
                        TypeConvertUtil.objectToString(tmpData.get(tmpKey))
                ));
            }
            builder.extra_data(list);
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_action, selfDefaultPriority, builder,
                    handleOptionsDataRoutingKeys(tags));

            Message message = isContextCorrelationSend(msgDataModel, false);
            if (null != message) {
                addPackProtobuf(message);
            }

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendEvent. sended:" +
                    (message != null));

            LogCatUtil.logWarningForKey(type, "ACTION"); // real send to Collector
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public int startPageView(String pageId, Map<String, Object> tagsMap) {
        innerStartPageView(pageId, tagsMap, null);
        return prevPageViewID.get();
    }

    /**
     * Also rejects the literal key "undefined" in any letter case. A Strategy of "99" makes the
     * exposure realtime, and a ContextType of ContextTypeSection forces section handling.
     */
    @Override
    public void trackExposure(String key, int duration, String userData, Map<String, String> optionsData) {
        try {
            if (key == null || key.trim().length() < 1 || "undefined".equalsIgnoreCase(key) || !LogCatUtil.validateKey(key)) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:key不合法. Ignore trackExposure event.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_exposure", key, "", "", false));
                return;
            }

            if (!checkEvent("m_exposure", key)) {
                // limited;
                LogCatUtil.w("UBTMobileAgent", "lose trackExposure data, Monitor key is:" + key);
                LogCatUtil.logWarningForKey(key, "EXPOSURE");
                return;
            }

            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType(
                    "m_exposure", (short) 3);
            Map<String, String> tmpOptionsData = optionsData;
            if (tmpOptionsData == null) {
                tmpOptionsData = new HashMap<>();
            } else {
                tmpOptionsData = new HashMap<>(optionsData);
            }
            String Strategy = tmpOptionsData.get("Strategy");
            String Routing_keys = tmpOptionsData.get("Routing_keys");
            if (Strategy != null && "99".equals(Strategy)) {
                selfDefaultPriority = 99;
            }
            String contextType = tmpOptionsData.get("ContextType");

            Exposure.Builder builder = genExposureBuilder(key, duration, userData, selfDefaultPriority);
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_exposure, selfDefaultPriority, builder,
                    Routing_keys);

            Message message = isContextCorrelationSend(msgDataModel, "ContextTypeSection".equals(contextType));
            if (null != message) {
                addPackProtobuf(message);
            }
            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trackExposure. key:" + key +
                    " sended:" + (message != null));
            LogCatUtil.logWarningForKey(key, "EXPOSURE");

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void trackMonitor(String key, Number value, Map<String, ?> tags, Map<String, String> optionsData) {
        try {
            if (key == null || value == null || key.trim().length() < 1 || !LogCatUtil.validateKey(key)) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore trackMonitor event.");
                long currentNum = MsgLoseMetric.ERRORArg_Num.incrementAndGet();
                sendMonitorMetric("sdk_fx_ubt_mobile_dataloss", currentNum, makeDropDataInfo("m_monitor", key, String.valueOf(value), "", true));
                return;
            }

            if (!checkEvent("m_monitor", key)) {
                // limited;
                LogCatUtil.w("UBTMobileAgent", "lose trackMonitor data, Monitor key is:" + key);
                LogCatUtil.logWarningForKey(key, "MONITOR");
                return;
            }

            /**
             * Monitor 默认即时上传
             */
            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType(
                    "m_monitor", (short) 99);

            // Monitors default to priority 99 and carry realtime 1 on every path, whatever
            // priority the dispatcher returns.
            Map<String, Object> tmpTags;
            if (tags == null) {
                tmpTags = new HashMap<>();
            } else {
                tmpTags = new HashMap<>(tags);
            }

            long ts = System.currentTimeMillis();
            Monitor.Builder builder = new Monitor.Builder();
            builder.ts(ts);
            PageView pv = latestPv;
            tmpTags = appendLogFromNative(tmpTags);
            String log_from = String.valueOf(tmpTags.get("log_from"));
            boolean isEmbedded = isEmbedded(tmpTags);
            if (!isEmbedded) {
                if ("hybrid".equals(log_from)) {
                    pv = hybridPv;
                } else if ("crn".equals(log_from)) {
                    pv = reactPv;
                }
            }
            if (pv != null) {
                builder.pvid(pv.pvid);
                builder.page(pv.page);
            } else {
                int pvid = CoreConfigInfoManager.getInstance().getPVID(0);
                builder.pvid((long) (pvid == 0 ? prevPageViewID.get() : pvid));
                builder.page(prevPageID);
            }
            builder.metric_name(key);
            builder.metric_value(value.doubleValue());
            builder.realtime(1);
            List<MapFieldEntry> mapFieldEntryList = new ArrayList<>();
            Iterator<String> iterator = tmpTags.keySet().iterator();
            while (iterator.hasNext()) {
                String tmpKey = iterator.next();
                mapFieldEntryList.add(new MapFieldEntry(
                        tmpKey,
                        TypeConvertUtil.objectToString(tmpTags.get(tmpKey))
                ));
            }
            builder.tags(mapFieldEntryList);
            MsgDataModel msgDataModel = new MsgDataModel(UBTDataType.m_monitor, selfDefaultPriority, builder,
                    handleOptionsDataRoutingKeys(optionsData));

            Message message = isContextCorrelationSend(msgDataModel, false);
            if (null != message) {
                addPackProtobuf(message);
            }

            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trackMonitor. name:" + key +
                    " value:" + value + "; sended:" + (message != null));
            LogCatUtil.logWarningForKey(key, "MONITOR");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * PVSpecify is honoured only when the dispatcher enables it: the metric is stamped with the
     * page sent under that value, or parked until startPageView sends it. Otherwise the routing
     * and section options go to the plain send path.
     */
    @Override
    public void sendMetric(String key, Number value, Map<String, ?> tags, Map<String, String> optionsData) {
        short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType(
                "m_metric", (short) 3);
        if (optionsData == null || optionsData.isEmpty()) {
            sendMetric(key, value, tags, selfDefaultPriority, null, false);
            return;
        }
        String Strategy = optionsData.get("Strategy");
        String Routing_keys = optionsData.get("Routing_keys");
        String PVSpecify = optionsData.get("PVSpecify");
        String contextType = optionsData.get("ContextType");

        if (Strategy != null && "99".equals(Strategy)) {
            selfDefaultPriority = 99;
        }

        if (!TextUtils.isEmpty(PVSpecify) && DispatcherContext.getInstance().usePVSpecify()) {
            UserMetric.Builder builder = genUserMetricBuilder(key, value, tags, selfDefaultPriority, Routing_keys);
            if (builder == null) return;
            PageView.Builder pageViewBuilder = null;
            Iterator<Map.Entry<String, PageView.Builder>> itr = pvIdentityPvMapping.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, PageView.Builder> entry = itr.next();
                if (PVSpecify.equals(entry.getKey())) {
                    pageViewBuilder = entry.getValue();
                    break;
                }
            }
            if (pageViewBuilder != null) {
                builder.page(pageViewBuilder.page);
                builder.pvid(pageViewBuilder.pvid);
                metricSend(builder, selfDefaultPriority, Routing_keys, false);
            } else {
                CacheMsgDataModel cacheMsgDataModel = new CacheMsgDataModel(UBTDataType.m_metric, PVSpecify,
                        builder, selfDefaultPriority, Routing_keys);
                // At 10 waiting entries, all of them are flushed with their current page before
                // this one is added.
                if (pvTopicDataCacheList.size() >= 10) {
                    sendAllTopicDataCache();
                }
                pvTopicDataCacheList.add(cacheMsgDataModel);
            }
        } else {
            sendMetric(key, value, tags, selfDefaultPriority, Routing_keys, "ContextTypeSection".equals(contextType));
        }
    }

    /**
     * 禁止使用此方法进行trace调用
     *
     * @param key       String
     * @param data      Object
     * @param priority  short，作为封装使用的优先级
     */
    @Override
    public void trace(String key, Object data, short priority) {
        trace(key, data, priority, null, "");
    }

    /**
     * Common trace path: build, then send; a refused key yields a null builder that traceSend
     * ignores.
     */
    private void trace(String key, Object data, short priority, String routingKey, String refer_key) {
        try {
            UserTrace.Builder builder = genTraceBuilder(key, data, priority, "", refer_key);
            traceSend(builder, priority, routingKey);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    public void init(final Context context, final String appId, final String cid, final boolean inMainProcess, final Environment env, final Executor executor) {
        pre_init(context);
        if (blockUBT) return;

        fast_init(context, appId, cid, inMainProcess, env, executor);
    }

    public void sendMalfunction(int type, String category, String massage, String backtrace, String target, int repeated,
                                Map<String, Object> optional, String orgId) {
        try {
            Message msg = makeMalfunctionMessage(type, category, massage, backtrace, target, repeated, optional, orgId);
            if (msg != null) {
                addPackProtobuf(msg);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

    }

    /**
     * With PVSpecify, the page view is recorded in pvIdentityPvMapping before it is sent, and then
     * waiting traces and metrics for that value are released. Returns the counter in every case.
     */
    @Override
    public int startPageView(String pageId, Map<String, Object> tagsMap, Map<String, String> optionsData)
    {
        try {
            if (optionsData == null || optionsData.isEmpty()) {
                innerStartPageView(pageId, tagsMap, null);
            } else {
                String Routing_keys = optionsData.get("Routing_keys");
                String PVSpecify = optionsData.get("PVSpecify");

                if (TextUtils.isEmpty(PVSpecify)) {
                    innerStartPageView(pageId, tagsMap, Routing_keys);
                } else {
                    PageView.Builder builder = genPVBuilder(pageId, tagsMap);
                    if (builder != null) {
                        pvIdentityPvMapping.put(PVSpecify, builder);
                        pageViewSend(builder, pageId, builder.ts, Routing_keys);
                        processTopicDataCacheList(PVSpecify, builder);
                        LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke pageView, specifyValue is:" + PVSpecify);
                    } else {
                        LogCatUtil.d("UBTMobileAgent", "genPVBuilder is null, so discard this pv, specifyValue is:" +
                                PVSpecify);
                    }
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }

        return prevPageViewID.get();
    }

    /**
     * Refer_keys from the options feeds the refer queue. With PVSpecify and the dispatcher option
     * enabled, a trace for a known page view is stamped with it; otherwise the trace is parked the
     * same way metrics are.
     */
    @Override
    public void trace(String key, Object data, Map<String, String> optionsData) {
        try {
            String specifyValue = "";
            short selfDefaultPriority = DispatcherContext.getInstance().getPriorByType("m_trace",
                    (short) 6);
            if (optionsData == null || optionsData.isEmpty()) {
                trace(key, data, selfDefaultPriority);
            } else {
                String Routing_keys = optionsData.get("Routing_keys");
                String Strategy = optionsData.get("Strategy");
                String refer_key = optionsData.get("Refer_keys");
                if (Strategy != null && "99".equals(Strategy)) {
                    selfDefaultPriority = 99;
                }

                specifyValue = optionsData.get("PVSpecify");
                if (!TextUtils.isEmpty(specifyValue) && DispatcherContext.getInstance().usePVSpecify()) {
                    UserTrace.Builder builder = genTraceBuilder(key, data, selfDefaultPriority, "", refer_key);
                    if (builder == null) return;
                    PageView.Builder pageViewBuilder = null;
                    Iterator<Map.Entry<String, PageView.Builder>> itr = pvIdentityPvMapping.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry<String, PageView.Builder> entry = itr.next();
                        if (specifyValue.equals(entry.getKey())) {
                            pageViewBuilder = entry.getValue();
                            break;
                        }
                    }
                    if (pageViewBuilder != null) {
                        builder.page(pageViewBuilder.page);
                        builder.pvid(pageViewBuilder.pvid);
                        // A matched trace is built with makeMessage(null) and queued directly,
                        // bypassing context correlation and the section cache.
                        Message message = new MsgDataModel(UBTDataType.m_trace, selfDefaultPriority, builder,
                                Routing_keys).
                                makeMessage(null);
                        if (message != null) {
                            addPackProtobuf(message);
                        }
                    } else {
                        CacheMsgDataModel cacheMsgDataModel = new CacheMsgDataModel(UBTDataType.m_trace, specifyValue,
                                builder, selfDefaultPriority, Routing_keys);
                        if (pvTopicDataCacheList.size() >= 10) {
                            sendAllTopicDataCache();
                        }
                        pvTopicDataCacheList.add(cacheMsgDataModel);
                    }
                } else {
                    trace(key, data, selfDefaultPriority, Routing_keys, refer_key);
                }
            }
            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trace, specifyValue is:" +
                    specifyValue);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void sendMetric(String key, Number value, Map<String, ?> tags, short priority) {
        sendMetric(key, value, tags, priority, null, false);
    }

    /**
     * Common metric path: build, then send; a refused metric produces a null builder that
     * metricSend ignores.
     */
    private void sendMetric(String key, Number value, Map<String, ? extends Object> tags, short priority, String routingKey, boolean wholeSec) {
        try {
            UserMetric.Builder builder = genUserMetricBuilder(key, value, tags, priority, routingKey);
            metricSend(builder, priority, routingKey, wholeSec);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Lifecycle callbacks do nothing here; page views come only from explicit startPageView calls
     * and hybrid records.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    /**
     * Also written into the header of React error records by wrapReactJSException.
     */
    public String getSdkVersion() {
        return "3.4.3.1";
    }
}
