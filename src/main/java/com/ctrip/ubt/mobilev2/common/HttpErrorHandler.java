/*
 * Reports HTTP and TCP sending failures as "sdk_internal_error" metric messages, throttled to at
 * most one per minute for each of its two failure kinds through separate timestamps. A report
 * builds a metric Message, httpSendError fills in its sid, makeMetricUBTData flattens it into a
 * UBTData, and the result is sent in real time over HTTP; if that send reports failure, the
 * messages are saved through DBManager instead. httpErrorCollect builds an Error and routes it
 * through the TCP-response path, so it shares that throttle.
 */
package com.ctrip.ubt.mobilev2.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTData;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobilev2.collect.FillSid;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.HTTPSendData;
import com.ctrip.ubt.protobuf.Payload;
import com.ctrip.ubt.protobuf.UserMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpErrorHandler {
    private final static String LOG_TAG = "UBTMobileAgent-" + HttpErrorHandler.class.getSimpleName();

    /**
     * Throttle window in milliseconds (60,000), compared against System.currentTimeMillis().
     */
    private final static long TIME_LIMIT = 60*1000;

    /**
     * Starts at 0, so the first failure of this kind always falls outside the window and is
     * reported.
     */
    private long allConnectIpFailTs = 0;

    private long tcpResponseErrorTs = 0;

    private int errorCount = 0;

    private long firstRecordErrorTs = 0;


    public static HttpErrorHandler getInstance() {
        return HttpErrorHandlerHolder.INSTANCE;
    }

    private void httpSendError(Message msg) {
        try {
            // Nothing is sent unless DispatcherContext enables HTTP error sending.
            if (msg != null && DispatcherContext.getInstance().useHttpSendError()) {
                List<Message> list = new ArrayList<Message>();
                list.add(msg);
                // fillSid works on a list; its first element, when present, replaces the original
                // message.
                List<Message> sidList =FillSid.fillSid(list);

                if (sidList != null && sidList.size() >= 1) {
                    msg = sidList.get(0);
                }

                UBTData ubtData = HttpErrorHandler.makeMetricUBTData(msg);
                // When the real-time send returns false the messages are saved to the database
                // rather than dropped.
                if(!HTTPSendData.getInstance().realTimeSendUBTData(ubtData)){
                    DBManager.saveMessages(sidList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static UBTData makeMetricUBTData(Message msg){
        // Returns null for a missing message or payload; a payload without a metric yields a
        // UBTData with no common fields and no body.
        if(msg == null || msg.getPayload() == null){
            return null;
        }
        UBTData ubtData = new UBTData("m_metric", "3");

        UserMetric metric = msg.getPayload().metric;
        if(metric != null){
            // The body holds seven values in a fixed order: pvid, ts, page, metric_name,
            // metric_value, tags as a map, sequence.
            List<Object> metricData = new ArrayList<Object>();
            metricData.add(metric.pvid);
            metricData.add(metric.ts);
            metricData.add(metric.page);
            metricData.add(metric.metric_name);
            metricData.add(metric.metric_value);
            metricData.add(TypeConvertUtil.mapFieldEntryToMap(metric.tags));
            metricData.add(metric.sequence);

            Payload.PayloadMeta payloadMeta = msg.getPayload().payload_meta;

            // Both branches add six common fields in the same order (agent, appid, cid, vid, sid,
            // custvars); without payload_meta, agent and custvars become empty maps and appid, cid
            // and vid come from UBTMobileAgent.
            if (payloadMeta != null) {
                //1.agent
                ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(payloadMeta.agent)) ;
                //2.appid
                ubtData.addCommon(payloadMeta.appid);
                //3.cid
                ubtData.addCommon(payloadMeta.cid);
                //4.vid
                ubtData.addCommon(payloadMeta.vid);
                //5.sid
                ubtData.addCommon(metric.sid);
                //6.custvars
                ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(payloadMeta.custvars));
            } else {
                //1.agent
                ubtData.addCommon(new HashMap<String, String>()) ;
                //2.appid
                ubtData.addCommon(UBTMobileAgent.getInstance().getAppID());
                //3.cid
                ubtData.addCommon(UBTMobileAgent.getInstance().getClientCode());
                //4.vid
                ubtData.addCommon(UBTMobileAgent.getInstance().getVid());
                //5.sid
                ubtData.addCommon(metric.sid);
                //6.custvars
                ubtData.addCommon(new HashMap<String, String>());
            }

            //data
            ubtData.putBody(metricData);

        }

        return ubtData ;

    }
    /**
     * Holder class gives lazy, once-only creation through JVM class initialization.
     */
    private static class HttpErrorHandlerHolder {
        private static final HttpErrorHandler INSTANCE = new HttpErrorHandler();
    }


    /**
     * Going through logTCPResponseError means these reports share that method's one-minute window.
     */
    public void httpErrorCollect(String code, String domain, String message){
        Error error = new Error("sender.http", domain);
        error.setCode(code);
        error.setCustomerMessage(message);
        this.getInstance().logTCPResponseError(error);
    }

    public void logAllConnectIpFail(Error error) {
        try {
            if (error != null) {
                // With a failure reported at 0 s, another at 30 s is dropped and one at 61 s is
                // reported; the timestamp is set only after the send attempt, so an exception
                // while building the message leaves the window open for the next call.
                if((System.currentTimeMillis() - allConnectIpFailTs) >= TIME_LIMIT) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Code and domain are fixed here, while the message and extra info come from
                    // the error.
                    map.put("code", "-204");
                    map.put("domain", "sender.http");
                    map.put("message", error.getMessage());
                    map.put("errorInfo", error.getCustomerMessage());
                    Message msg = UBTMobileAgent.getInstance().makeCustomerUserMetricMsg("sdk_internal_error", 1, map);

                    httpSendError(msg);

                    allConnectIpFailTs = System.currentTimeMillis();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logTCPResponseError(Error error) {
        try {
            if (error != null) {
                // Uses its own timestamp, so TCP response errors and all-IP connect failures are
                // throttled independently.
                if((System.currentTimeMillis() - tcpResponseErrorTs) >= TIME_LIMIT) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("code", error.getCode());
                    map.put("domain", error.getDomain());
                    map.put("message", error.getMessage());
                    map.put("errorInfo", error.getCustomerMessage());
                    Message msg = UBTMobileAgent.getInstance().makeCustomerUserMetricMsg("sdk_internal_error", 1, map);

                    httpSendError(msg);

                    tcpResponseErrorTs = System.currentTimeMillis();
                }
            }
        }catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
