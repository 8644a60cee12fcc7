/*
 * Prepares a batch of messages for storage: it copies and sorts them, resets each id to 0 and
 * rebuilds each payload with a new sid from WriteSequence. User data that serializes longer than
 * the configured limit is replaced by a short warning marker. Page views take their sid from a
 * separate generator and also record their page ids in the static pvFlowList, which is written to
 * settings under a key chosen by the boot count. pvFlowList is never cleared here, so at most five
 * page ids are recorded while the class stays loaded. Collector calls fillSid for both queued
 * batches and single overflow messages.
 */
package com.ctrip.ubt.mobilev2.collect;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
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
import java.util.List;

public class FillSid {

    private final static String LOG_TAG = "UBTMobileAgent-FillSid";

    /**
     * Shared by every fillSid caller, including the SaveTask thread and overflow pool threads;
     * grows to at most five entries.
     */
    private static List<String> pvFlowList = new ArrayList<String>(5);

    public static List<Message> fillSid(List<Message> messages) {

        // The copy keeps sorting from reordering the caller's list; a null argument throws
        // NullPointerException here.
        final List<Message> tempMessage = new ArrayList<Message>(messages);

        List<Message> uploadMessage = null;

        // An empty input returns null, not an empty list.
        if (tempMessage.size() < 1) {
            return uploadMessage;
        }

        uploadMessage = new ArrayList<Message>(tempMessage.size());

        // Uses Message's natural ordering, so sids are handed out in that order.
        Collections.sort(tempMessage);

        for (int i = 0; i < tempMessage.size(); i++) {
            Message message = tempMessage.get(i);

            if (null == message) {
                continue;
            }

            message.setId(0);

            String type = message.getType();

            Payload tempPayload = message.getPayload();

            Payload result = fillSidInPayload(tempPayload, type);

            // When no rebuilt payload comes back (null payload, unknown type or missing
            // sub-message), the original payload is kept and the message is still returned.
            if (null != result) {
                message.setPayload(result);
            }

            uploadMessage.add(message);
        }

        return uploadMessage;
    }

    private static Payload fillSidInPayload(Payload tempPayload, String type) {

        // The limit is read once per payload and applies to every type except malfunction.
        final int userDataMaxLength = ConfigManager.getInstance().getUserDataMaxLength();

        if (null != tempPayload) {
            if ("m_pv".equals(type)) {
                PageView tempPv = tempPayload.pv;

                if (tempPv != null) {
                    PageView.Builder builder = tempPv.newBuilder();

                    // Page views draw from createSidNumForPV, while every other type uses
                    // getSidSequenceNum.
                    builder.sid(WriteSequence.createSidNumForPV());

                    // Length is the character count of the entries serialized as JSON; with a
                    // limit of 100 and 150 serialized characters, extra_data becomes a single
                    // UBT_WARN entry.
                    if (getUserDataLength(tempPayload.pv.extra_data) > userDataMaxLength) {
                        builder.extra_data(makeDefaultLongUserData("pv_" + builder.page));
                    }

                    // The new payload carries only the page view and payload_meta; each branch
                    // likewise keeps just its own field plus payload_meta.
                    Payload result = new Payload.Builder()
                            .pv(builder.build())
                            .payload_meta(tempPayload.payload_meta)
                            .build();

                    savePvFlow(builder.page);

                    return result;
                }

            } else if ("m_action".equals(type)) {
                UserAction tempAction = tempPayload.action;

                if (tempAction != null) {
                    UserAction.Builder builder = tempAction.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    if (getUserDataLength(tempPayload.action.extra_data) > userDataMaxLength) {
                        builder.extra_data(makeDefaultLongUserData("action_" + builder.action_code));
                    }

                    return new Payload.Builder().action(builder.build()).payload_meta(tempPayload.payload_meta)
                            .build();
                }

            } else if ("m_trace".equals(type)) {
                UserTrace tempTarce = tempPayload.trace;

                if (tempTarce != null) {
                    UserTrace.Builder builder = tempTarce.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    if (getUserDataLength(tempPayload.trace.extra_data) > userDataMaxLength) {
                        builder.extra_data(makeDefaultLongUserData("trace_" + builder.trace_code));
                    }

                    return new Payload.Builder().trace(builder.build())
                            .payload_meta(tempPayload.payload_meta).build();
                }

                // Reached only when trace is null, so a payload with both keeps trace and drops
                // privateTrace.
                UserTrace tempPrivateTarce = tempPayload.privateTrace;

                if (tempPrivateTarce != null) {
                    UserTrace.Builder builder = tempPrivateTarce.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    if (getUserDataLength(tempPayload.privateTrace.extra_data) > userDataMaxLength) {
                        builder.extra_data(makeDefaultLongUserData("privateTrace_" + builder.trace_code));
                    }

                    return new Payload.Builder().privateTrace(builder.build())
                            .payload_meta(tempPayload.payload_meta).build();
                }

            } else if ("m_metric".equals(type)) {
                UserMetric tempMetric = tempPayload.metric;

                if (tempMetric != null) {
                    UserMetric.Builder builder = tempMetric.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    if (getUserDataLength(tempPayload.metric.tags) > userDataMaxLength) {
                        builder.tags(makeDefaultLongUserData("metric_" + builder.metric_name));
                    }

                    return new Payload.Builder().metric(builder.build())
                            .payload_meta(tempPayload.payload_meta).build();
                }

            } else if ("m_hybrid".equals(type)) {
                Hybrid tempHybrid = tempPayload.hybrid;

                if (tempHybrid != null) {
                    Hybrid.Builder builder = tempHybrid.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    String data = tempPayload.hybrid.data;

                    // Hybrid data is a plain string, compared by length and replaced with text
                    // rather than an entry list; exposure does the same.
                    if (data != null && data.length() > userDataMaxLength) {
                        builder.data("user data too long.");
                    }

                    return new Payload.Builder().hybrid(builder.build())
                            .payload_meta(tempPayload.payload_meta).build();
                }

            } else if ("m_monitor".equals(type)) {
                Monitor tempMonitor = tempPayload.monitor;

                if (tempMonitor != null) {
                    Monitor.Builder builder = tempMonitor.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    if (getUserDataLength(tempPayload.monitor.tags) > userDataMaxLength) {
                        builder.tags(makeDefaultLongUserData("monitor_" + builder.metric_name));
                    }

                    return new Payload.Builder().monitor(builder.build())
                            .payload_meta(tempPayload.payload_meta).build();
                }

            } else if ("m_malfunction".equals(type)) {
                Malfunction tempMalfunction = tempPayload.malfunction;

                if (tempMalfunction != null) {
                    Malfunction.Builder builder = tempMalfunction.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    // Malfunction payloads get a sid but no length check.
                    return new Payload.Builder().malfunction(builder.build()).payload_meta(tempPayload.payload_meta)
                            .build();
                }
            } else if ("m_exposure".equals(type)) {
                Exposure tempExposure = tempPayload.exposure;

                if (tempExposure != null) {
                    Exposure.Builder builder = tempExposure.newBuilder();
                    builder.sid(WriteSequence.getSidSequenceNum());

                    String data = tempPayload.exposure.data;

                    if (data != null && data.length() > userDataMaxLength) {
                        builder.data("user data too long.");
                    }

                    return new Payload.Builder().exposure(builder.build()).payload_meta(tempPayload.payload_meta)
                            .build();
                }

            }
        }

        // Returned for a null payload, an unrecognized type, or a type whose matching field is
        // absent.
        return null;
    }

    private static long getUserDataLength(List<MapFieldEntry> entries) {
        // A null list counts as length 0, so it passes whenever the limit is non-negative.
        return entries != null ? JSON.toJSONString(entries).length() : 0;
    }

    private static void longMsgThrowError(String msg) {
        // Only logs, and only in the UAT environment; nothing is thrown.
        if (Environment.UAT == UBTMobileAgent.getInstance().getCurrentEnv()) {
            LogCatUtil.e(LOG_TAG, "UBT user data too long, please update. long type key is:" + msg);
        }
    }

    private static List<MapFieldEntry> makeDefaultLongUserData(String msg) {
        longMsgThrowError(msg);

        final List<MapFieldEntry> defaultExtraData = new ArrayList<MapFieldEntry>();

        defaultExtraData.add(new MapFieldEntry("UBT_WARN", "user data too long."));

        return defaultExtraData;
    }

    private static void savePvFlow(String pageId) {
        try {

            // Empty page ids and the launch page are not recorded.
            if (TextUtils.isEmpty(pageId) || "sdk_app_launch".equals(pageId)) {
                return;
            }

            // Once five pages are stored, later page views are ignored.
            if (pvFlowList.size() >= 5) {
                return;
            }

            final String key = "pvflow";

            pvFlowList.add(pageId);

            long bootTimes = DispatcherContext.getInstance().getCurrentBootCount();

            // The whole list is rewritten each time under one of three rotating keys; boot count 7
            // gives key pvflow1 with a value such as [home, list].
            ConfigService.updateSettings(DispatcherContext.getInstance().getContext(), key + (bootTimes % 3), pvFlowList.toString());

        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "savePvFlow exception", e);
        }

    }

}
