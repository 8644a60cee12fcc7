/*
 * Forwards tracing, page-view and traffic-metric calls to an analytics agent class that is looked
 * up by name and called only through reflection, so the library still runs when that class is
 * absent. init picks a path from the configured UBTModeType: tracing off, the flag simply set so
 * calls reach an agent the host app drives, or a full initialization of the agent here. The static
 * hasUBTInit flag gates tracing, page views and URL processing, and terminate clears it again.
 * Per-uid byte counters from TrafficStats feed two delta metrics. Most reflective failures are
 * swallowed silently; the two trace paths print the stack trace.
 */
package com.ctrip.implus.lib.logtrace;

import android.common.lib.logcat.L;
import android.content.Context;
import android.net.TrafficStats;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LogTraceManager {

    /**
     * Passed as the second argument of the agent's init call in initUBT.
     */
    public static final String appId = "YOUR_UBT_APP_ID";

    private static LogTraceManager instance;
    /**
     * Public and static, so it also reads true after USEUBT_APP mode, where the agent is never
     * initialized here.
     */
    public static boolean hasUBTInit = false;
    /**
     * Stays null when the agent class cannot be loaded; most forwarding methods check it, or rely
     * on the catch block to absorb the resulting NullPointerException.
     */
    private Class<?> logClass = null;
    /**
     * The agent singleton returned by its static getInstance; it can be null while logClass is
     * set, if getInstance failed after the class loaded.
     */
    private Object object;

    /**
     * Any failure (class missing, no getInstance, invocation error) is ignored, leaving one or
     * both fields null.
     */
    private LogTraceManager() {
        try {
            logClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method m = logClass.getMethod("getInstance");
            object = m.invoke(null);
        } catch (Exception e) {
        }
    }

    public static LogTraceManager getInstance() {
        if (instance == null) {
            synchronized (LogTraceManager.class) {
                if (instance == null) {
                    instance = new LogTraceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 instead of TrafficStats.UNSUPPORTED when the device keeps no per-uid receive
     * counter, so the metric never gets the negative sentinel.
     */
    private static long getReceivedBytes() {
        int appId = android.os.Process.myUid();
        if (TrafficStats.getUidRxBytes(appId) == TrafficStats.UNSUPPORTED) {
            return 0;
        } else {
            return TrafficStats.getUidRxBytes(appId);
        }
    }

    /**
     * Same as getReceivedBytes, but for bytes transmitted by this app's uid.
     */
    private static long getSentBytes() {
        int appId = android.os.Process.myUid();
        if (TrafficStats.getUidTxBytes(appId) == TrafficStats.UNSUPPORTED) {
            return 0;
        } else {
            return TrafficStats.getUidTxBytes(appId);
        }
    }

    /**
     * Initializes the agent itself: the environment becomes "PRD" only for the PRO env and "DEV"
     * otherwise, then resolves to a constant of the agent's Environment enum by name. hasUBTInit
     * becomes true, and the baseline plus first send of the byte metrics happen, only if the
     * reflective init call succeeds. A missing Environment class or constant throws inside the
     * try, which leaves the flag false.
     */
    private void initUBT(Context context) {
        String agentNick = IMPlusSettingManager.getInstance().getAgentNick();

        String processName = PackageManagerUtil.getCurProcessName(context);
        // True only when the current process name equals the package name, i.e. the app's default
        // process.
        boolean isMainProcess = processName.equals(context.getPackageName());

        try {
            String psswordType = "PRD";
            if (IMPlusEnvUtils.getEnvType() != IMPlusEnv.PRO) {
                psswordType = "DEV";
            }
            Enum eviromentType = Enum.valueOf((Class<Enum>) Class.forName("com.ctrip.ubt.mobile.Environment"), psswordType);
            Method[] methods = null;
            Class[] types = null;
            if (logClass != null) {
                methods = logClass.getDeclaredMethods();
            }
            if (methods != null) {
                //按名称查找init函数，取其参数类型
                for (Method method : methods) {
                    // The parameter types are taken from the first declared method named init, so
                    // getMethod below matches whatever exact signature the agent declares; with
                    // several overloads, only the first one getDeclaredMethods returns is used.
                    if ("init".equals(method.getName())) {
                        types = method.getParameterTypes();
                        break;
                    }
                }
            }
            if (logClass != null) {
                // The UID global var is set before init runs, so it is in place for anything the
                // agent does during init.
                Map<String, Object> globalVars = new HashMap();
                globalVars.put("UID", IMPlusAccountManager.getInstance().getUid());
                setGlobalVars(globalVars);
            }
            if (types != null) {
                Method m = logClass.getMethod("init", types);
                // The argument order must match the parameter types found above, or invoke throws
                // and the flag stays false.
                m.invoke(object, context, appId, agentNick, isMainProcess, eviromentType);
                hasUBTInit = true;

                // A baseline of the current counters is registered and then sent right away.
                initDeltaMetrics();
                sendDeltaMetrics();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Registers the current receive and send counters as baselines under two metric names, with no
     * extras; both use the signature (String, long, Map).
     */
    private void initDeltaMetrics() {
        long currentReceivedBytes = getReceivedBytes();
        long currentSentBytes = getSentBytes();
        try {
            Method m = logClass.getMethod("initDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.receivedBytes", currentReceivedBytes, null);

            m = logClass.getMethod("initDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.sentBytes", currentSentBytes, null);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the counters again and passes them to sendDeltaMetric under the same two names as
     * initDeltaMetrics, with no extras.
     */
    private void sendDeltaMetrics() {
        long currentReceivedBytes = getReceivedBytes();
        long currentSentBytes = getSentBytes();
        try {
            Method m = logClass.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.receivedBytes", currentReceivedBytes, null);

            m = logClass.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.sentBytes", currentSentBytes, null);
        } catch (Exception e) {
        }
    }

    /**
     * Hands the map to the agent's setGlobalVars; it does nothing if the class is absent.
     */
    private void setGlobalVars(Map<String, Object> globalVars) {
        if (logClass != null) {
            try {
                Method m = logClass.getMethod("setGlobalVars", Map.class);
                m.invoke(object, globalVars);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the agent's createPageviewIdentify result when it is an Integer. Otherwise it
     * returns 0, including when the agent is absent, because the NullPointerException is caught.
     */
    public int getPageviewId() {
        int pageid = 0;
        try {
            Method m = logClass.getMethod("createPageviewIdentify");
            Object result = m.invoke(object);
            if (result != null && result instanceof Integer) {
                pageid = (Integer) result;
            }
        } catch (Exception e) {
        }
        return pageid;
    }

    /**
     * Runs only after an init that set the flag in USEUBT_SDK mode. It clears the flag only when
     * appTerminated succeeds, so a later init can initialize the agent again.
     */
    public void terminate() {
        if (hasUBTInit && IMPlusSettingManager.getInstance().getUbtMode() == UBTModeType.USEUBT_SDK) {
            try {
                Method m = logClass.getMethod("appTerminated");
                m.invoke(object);
                hasUBTInit = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns "" when the agent is absent, the call fails, or the result is not a String.
     */
    public String getVid() {
        try {
            Method m = logClass.getMethod("getVid");
            Object vid = m.invoke(object);
            if (vid instanceof String) {
                return (String) vid;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * No-op once the flag is set. In USEUBT_APP mode the flag is set without initializing the
     * agent, so later calls go to the agent singleton only if its class loaded in the constructor.
     * In NOUSEUBT mode the flag stays false and every gated call does nothing.
     */
    public void init() {
        if (hasUBTInit) {
            return;
        }

        UBTModeType ubtModeType = IMPlusSettingManager.getInstance().getUbtMode();
        L.d("enter logtrace init method; ubtModeType = " + ubtModeType);

        switch (ubtModeType) {
            case NOUSEUBT:
                hasUBTInit = false;
                break;
            case USEUBT_APP:
                hasUBTInit = true;
                break;
            case USEUBT_SDK:
                initUBT(ContextHolder.getContext());
                break;
        }
    }

    /**
     * Same as logDevTraceWithExtras with no extra page properties.
     */
    public void logDevTrace(String eventId, Map<String, ?> p) {
        logDevTraceWithExtras(eventId, p, null);
    }

    /**
     * Forwards to the agent's debugTrace only when the flag, class and instance are all set;
     * reflective errors are printed, not rethrown.
     */
    public void logDevTraceWithExtras(String eventId, Map<String, ?> p, Map<String, String> extraPageProperties) {
        L.d("enter logDevTrace method; hasUBTInit = " + hasUBTInit + ", class = " + logClass + ", object = " + object);
        if (hasUBTInit && logClass != null && object != null) {
            try {
                Method m = logClass.getMethod("debugTrace", String.class, Map.class, Map.class);
                m.invoke(object, eventId, p, extraPageProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like sendDeltaMetrics but attaches the same extras map to both metrics. It is not
     * gated by hasUBTInit, so it is attempted whenever it is called.
     */
    public void sendDeltaMetricsWithExtras(HashMap<String, String> extras) {
        long currentReceivedBytes = getReceivedBytes();
        long currentSentBytes = getSentBytes();
        try {
            Method m = logClass.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.receivedBytes", currentReceivedBytes, extras);

            m = logClass.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
            m.invoke(object, "fx.ubt.mobile.pv.sentBytes", currentSentBytes, extras);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to the agent's startPageView under the same three-way gate as tracing; failures are
     * silent.
     */
    public void startPageView(String pageid, Map<String, Object> basicProperties) {
        L.d("enter logtrace method; hasUBTInit = " + hasUBTInit + ", class = " + logClass + ", object = " + object);
        if (hasUBTInit && logClass != null && object != null) {
            try {
                Method m = logClass.getMethod("startPageView", String.class, Map.class);
                m.invoke(object, pageid, basicProperties);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as traceWithExtras with no extra page properties.
     */
    public void trace(String eventId, Object p) {
        traceWithExtras(eventId, p, null);
    }

    /**
     * p is passed as Object to the agent's trace(String, Object, Map); errors are printed, not
     * rethrown.
     */
    public void traceWithExtras(String eventId, Object p, Map<String, String> extraPageProperties) {
        L.d("enter logtrace method; hasUBTInit = " + hasUBTInit + ", class = " + logClass + ", object = " + object);
        if (hasUBTInit && logClass != null && object != null) {
            try {
                Method m = logClass.getMethod("trace", String.class, Object.class, Map.class);
                m.invoke(object, eventId, p, extraPageProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the URL to the agent's processURL under the same gate; failures are silent.
     */
    public void processURL(String url) {
        if (hasUBTInit && logClass != null && object != null) {
            try {
                Method m = logClass.getMethod("processURL", String.class);
                m.invoke(object, url);
            } catch (Exception e) {
            }
        }
    }

}
