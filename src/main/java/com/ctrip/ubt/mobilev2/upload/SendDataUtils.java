/*
 * Turns queued telemetry messages into protobuf MobData packets and uploads them, trying a TCP or
 * HTTP channel first and HTTP POST as a fallback. makeUBTPackageList splits a message list by
 * halving until each packet's encoded size fits the configured maximum, and addInfoInPayload or
 * makePayloadFromSubPack builds one Payload per message. Each packet is encoded, gzip-compressed
 * and AES-encrypted, then framed with an eight-byte header by makeTCPData before it is sent. send
 * deletes stored messages or raises their retry counts through DBManager according to the result,
 * while directlySend leaves storage alone and moves work off the main thread. handleResponse reads
 * the client IP from a successful response and saves it, and one TcpConnectorV2 is shared by all
 * calls on an instance until closeSocket tears its sockets down.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.metric.worm.ClientIPCheck;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.GzipUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.HttpErrorHandler;
import com.ctrip.ubt.mobilev2.common.SendChannels;
import com.ctrip.ubt.mobilev2.common.SendDataModel;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.HTTPSendData.Flag;
import com.ctrip.ubt.mobilev2.upload.HTTPSendData.UBTPackage;
import com.ctrip.ubt.protobuf.Exposure;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.Payload;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendDataUtils {
    private static final String LOG_TAG = "UBTMobileAgent-SendDataUtils";
    /**
     * Holds the TCP sockets reused across send calls on this instance; closeSocket destroys them,
     * and sendDataByChannel calls tcpConnect before each TCP send.
     */
    private TcpConnectorV2 tcpConnector = new TcpConnectorV2();

    /**
     * Uploads messages without reading or updating stored retry state; null or empty input counts
     * as success.
     */
    public boolean directlySend(final List<Message> messageList){
        if(messageList == null || messageList.isEmpty()){
            return true;
        }
        // An empty ipV6 makes directlySendMsg choose the channel through sendDataByChannel instead
        // of the IPv6 TCP path.
        return directlySend(messageList,"");
    }

    /**
     * On the main thread the upload is handed to UBTThreadPool and this returns true at once,
     * before any network work, so the result says nothing about delivery; on any other thread it
     * blocks and returns the outcome of directlySendMsg.
     */
    private boolean directlySend(final List<Message> messageList,final String ipV6){
        boolean result =true;
        if(messageList == null || messageList.isEmpty()){
            return result;
        }
        if(UBTThreadPool.isMainThread()){
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    directlySendMsg(messageList,ipV6);
                }
            });
        } else {
            result = directlySendMsg(messageList,ipV6);
        }

        return result;
    }

    /**
     * Sends every packet built from the whole list. result becomes false as soon as any packet
     * gets no response on its first channel, even when the HTTP POST fallback then answers. Any
     * Throwable is caught and logged, which ends the loop with result as it stood.
     */
    private boolean directlySendMsg(List<Message> messageList,String ipV6){
        boolean result =true;
        if(messageList == null || messageList.isEmpty()){
            return result;
        }
        try {
            MobData mobData;
            SendDataModel sendResultModel = null;
            // Indexes 0 to size-1 cover the whole list; the returned packets are already split to
            // fit the maximum packet length.
            List<UBTPackage> ubtPackages = makeUBTPackageList(messageList,0,messageList.size()-1);
            if (ubtPackages != null) {
                Iterator<UBTPackage> it = ubtPackages.iterator();
                while(it.hasNext()){
                    UBTPackage ubtPackage = it.next();
                    // A package whose MobData is null, because none of its messages produced a
                    // payload, passes this check but yields no sendData and is skipped.
                    if (ubtPackage.getFlag() == Flag.OK) {
                        byte[] sendData = null;
                        mobData = ubtPackage.getMobData();
                        if (mobData != null) {
                            sendData = compressAndEncrypt(mobData);
                        }
                        // A null here means encoding, compression or encryption failed inside
                        // compressAndEncrypt, so that packet is skipped.
                        if (sendData != null) {
                            sendData = makeTCPData(sendData);
                            sendResultModel = new SendDataModel(sendData);
                            // With no IPv6 address the channel follows the DispatcherContext
                            // settings; otherwise the framed bytes go straight to that address
                            // over TCP and the model is tagged TCP_IPV6.
                            if(TextUtils.isEmpty(ipV6)){
                                sendResultModel = sendDataByChannel(sendData);
                            } else {
                                sendResultModel.sendChannel = SendChannels.TCP_IPV6;
                                sendResultModel.responseData = tcpConnector.sendTCPDataByIpv6(sendData,ipV6);
                            }
                            // A missing model or an empty response counts as failure, and the same
                            // framed bytes are retried through sendDataByHttpPost, which only
                            // sends when HTTP POST is enabled.
                            if (sendResultModel == null || sendResultModel.responseData == null || sendResultModel.responseData.length < 1) {
                                Debug.getInstance().addLog("directlySend messageList, size is:" + messageList.size());
                                result = false;
                                sendResultModel = sendDataByHttpPost(sendData);
                            }
                            // Runs even after a failed fallback; handleResponse returns without
                            // effect when there is no response.
                            handleResponse(sendResultModel);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LogCatUtil.e(LOG_TAG, "directlySend send messagelist error! list size is:" + messageList.size(), throwable);
        }
        return result;
    }

    /**
     * Uploads stored messages of one priority and keeps the store in step: packets that get a
     * response have their message ids deleted, the others have their retry count raised. Returns
     * true for null or empty input and false if any packet fails on both attempts.
     */
    public boolean send(List<Message> messageList, UBTPriorityType type) {
        boolean result =true;
        if(messageList == null || messageList.isEmpty()){
            return result;
        }
        try {
            MobData mobData;
            SendDataModel sendResultModel = null;
            List<UBTPackage> ubtPackages = makeUBTPackageList(messageList,0,messageList.size()-1);
            if (ubtPackages != null) {
                Iterator<UBTPackage> it = ubtPackages.iterator();
                while(it.hasNext()){
                    UBTPackage ubtPackage = it.next();
                    if (ubtPackage.getFlag() == Flag.OK) {
                        byte[] sendData = null;
                        mobData = ubtPackage.getMobData();
                        if (mobData != null) {
                            sendData = compressAndEncrypt(mobData);
                        }
                        if (sendData != null) {
                            sendData = makeTCPData(sendData);
                            sendResultModel = new SendDataModel(sendData);
                            // The model made on the line above is replaced by the channel result,
                            // which is null only when sendData is empty.
                            sendResultModel = sendDataByChannel(sendData);

                            // A failed first attempt raises the retry count before the HTTP POST
                            // fallback, so a packet that also fails the fallback has its count
                            // raised twice in this call.
                            if (sendResultModel == null || sendResultModel.responseData == null || sendResultModel.responseData.length < 1) {
                                Debug.getInstance().addLog("send fail, increase msg retry count. " + type.toString()+"--" +ubtPackage.getIds().size());
                                DBManager.increaseMessageRetryCount(ubtPackage.getIds(), type);
                                sendResultModel = sendDataByHttpPost(sendData);
                            }
                            // Success on either attempt deletes exactly the ids that produced
                            // payloads in this packet; messages that produced no payload are
                            // neither deleted nor counted.
                            if (sendResultModel != null && sendResultModel.responseData != null && sendResultModel.responseData.length>0) {
                                Debug.getInstance().addLog("send succeed. " + type.toString()+"--" +ubtPackage.getIds().size());
                                DBManager.deleteMessages(ubtPackage.getIds(), type);
                            } else {
                                DBManager.increaseMessageRetryCount(ubtPackage.getIds(), type);
                                result = false;
                            }
                            handleResponse(sendResultModel);
                        }
                    } else {
                        DBManager.deleteMessages(ubtPackage.getIds(), type);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable stops the remaining packets: messages not yet reached stay stored with
            // unchanged retry counts, and result keeps its value so far.
            LogCatUtil.e(LOG_TAG, type.toString() + " send messagelist error! list size is:" + messageList.size(), throwable);
        }
        return result;
    }

    /**
     * Destroys every socket held by the shared connector; the next TCP send goes through
     * tcpConnect again.
     */
    public void closeSocket(){
        if(tcpConnector != null){
            tcpConnector.destoryAllSocket();
        }
    }

    /**
     * Picks HTTP POST when DispatcherContext switches TCP to HTTP, or when HTTP POST is both
     * enabled there and switched on in HTTPPostSendData; otherwise sends over TCP. Returns null
     * only for null or empty input.
     */
    private SendDataModel sendDataByChannel(byte[] sendData){
        if(sendData == null || sendData.length<1){
            return null;
        }
        SendDataModel tcpResultModel = new SendDataModel(sendData);
        boolean connected = false;
        if(DispatcherContext.getInstance().switchTcpToHttp() || (DispatcherContext.getInstance().useHttpPost() && HTTPPostSendData
                .getInstance().isSwitchOpenHttpPost())){//使用HTTP post发送
            tcpResultModel.sendChannel = SendChannels.HTTP;
            tcpResultModel = HTTPPostSendData.getInstance().httpPostSend(tcpResultModel);
        }else{//使用TCP发送
            tcpResultModel.sendChannel = SendChannels.TCP;
            // If the connection fails, responseData is left as the SendDataModel constructor set
            // it, and callers read a missing or empty response as failure.
            connected = tcpConnector.tcpConnect();
            if(connected){
                tcpResultModel.responseData = tcpConnector.sendData(sendData);
            }
            LogCatUtil.d(LOG_TAG, tcpResultModel.sendChannel+ "connected? " + connected);
        }
        // The logged length is -1 when no response arrived.
        LogCatUtil.d(LOG_TAG, tcpResultModel.sendChannel+" send all message, responseData length:"+(tcpResultModel.responseData == null ? -1 : tcpResultModel.responseData.length));
        return  tcpResultModel;
    }

    /**
     * Fallback used after the first channel fails. When DispatcherContext disables HTTP POST
     * nothing is sent and the model is returned as constructed, so the caller's response check
     * decides the outcome.
     */
    private SendDataModel sendDataByHttpPost(byte[] sendData){
        if(sendData == null || sendData.length<1){
            return null;
        }
        SendDataModel tcpResultModel = new SendDataModel(sendData);
        if(DispatcherContext.getInstance().useHttpPost()){
            tcpResultModel.sendChannel = SendChannels.HTTP;
            tcpResultModel = HTTPPostSendData.getInstance().httpPostSend(tcpResultModel);
        }
        LogCatUtil.d(LOG_TAG, "http post send all message, responseData length:"+(tcpResultModel.responseData == null ? -1 : tcpResultModel.responseData.length));
        return  tcpResultModel;
    }

    /**
     * Wraps payloads in a MobData whose header carries type 2, a random serial number, the agent's
     * vid and the current time in milliseconds as the send timestamp. Returns null for a null or
     * empty list, which makeUBTMobData avoids by checking first.
     */
    private MobData makeMobData(List<Payload> payloads) {
        if (payloads == null || payloads.size() <= 0) {
            return null;
        }
        MobData.Builder builder = new MobData.Builder();
        MobData.Header.Builder headerBuiler = new MobData.Header.Builder();
        headerBuiler.type(2);
        // Math.random() lies in [0, 1), so the cast gives 0 to 999999 and adding 1 gives a serial
        // from 1 to 1000000; a draw of 0.4567891 gives 456789 + 1 = 456790.
        headerBuiler.serialno((long) (Math.random() * 1000000) + 1);
        headerBuiler.vid(UBTMobileAgent.getInstance().vid);
        long currentTime = System.currentTimeMillis();
        headerBuiler.sendts(currentTime);
        builder.header(headerBuiler.build());
        builder.payloads(payloads);
        return builder.build();
    }

    /**
     * The order is protobuf encode, then gzip, then AES; any Throwable is logged and null is
     * returned, which both callers treat as a packet to skip.
     */
    private byte[] compressAndEncrypt(MobData mobData) {
        byte[] dataAll = null;
        if (mobData != null) {
            try {
                long currentTime = System.currentTimeMillis();
                byte[] data = mobData.encode();
                data = GzipUtil.gZipCompress(data);
                data = AESCipherUtil.encrypt(data);
                LogCatUtil.d(LOG_TAG, "makeMobData compress and encipher cost:" + (System.currentTimeMillis() - currentTime));
                dataAll = data;
            } catch (Throwable t) {
                LogCatUtil.e(LOG_TAG, "makeMobData compress or encrypt error!" + SystemUtil.getStackTrace(t));
            }
        }
        return dataAll;
    }

    /**
     * Prefixes the encrypted bytes with an eight-byte header: the value 3 as a four-byte
     * big-endian int, then the data length as a four-byte big-endian int. A 100-byte input gives
     * 00 00 00 03 00 00 00 64 followed by the 100 bytes, 108 in all. tcpData must not be null,
     * since its length is read directly.
     */
    private byte[] makeTCPData(byte[] tcpData) {
        byte[] varTypeB = new byte[4];
        byte[] varLenB = new byte[4];
        NumberUtil.encodeBigEndian(3, varTypeB, 0);
        NumberUtil.encodeBigEndian(tcpData.length, varLenB, 0);
        byte[] header = NumberUtil.byteMerge(varTypeB, varLenB);
        tcpData = NumberUtil.byteMerge(header, tcpData);
        return tcpData;
    }

    /**
     * Builds one candidate packet from messages index_begin to index_end inclusive, skipping
     * messages that yield no payload and keeping the ids of those that do. A range whose encoded
     * MobData exceeds the configured maximum is flagged FAIL with its ids cleared so the caller
     * splits it, except a single-message range, which is flagged OK and sent oversized because it
     * cannot be split. Returns null when begin is past end.
     */
    private UBTPackage makeUBTMobData(List<Message> messageList,int index_begin,int index_end) {
        if(index_begin > index_end ){
            return null;
        }
        UBTPackage ubtPackage = new UBTPackage();
        ArrayList<Payload> payloadList = new ArrayList<>(messageList.size());
        Message message;
        Payload payload;
        for(int i=index_begin;i<=index_end;i++){
            message = messageList.get(i);
            payload = addInfoInPayload(message);
            if (payload != null) {
                payloadList.add(payload);
                ubtPackage.addId(message.getId());
            }
        }
        MobData mobData = null;
        // If no message produced a payload, mobData stays null and the package is still flagged OK
        // below, carrying no data and no ids.
        if (!payloadList.isEmpty()) {
            mobData = makeMobData(payloadList);
        }
        int netDataflow = ConfigManager.getInstance().getMaxPacketLength();

        // The limit is checked against the encoded protobuf size, before gzip and AES change the
        // length.
        if (mobData != null && mobData.encode().length > netDataflow) {
            if (index_begin == index_end) {
                ubtPackage.setFlag(Flag.OK);
                ubtPackage.setMobData(mobData);
            } else {
                ubtPackage.setFlag(Flag.FAIL);
                ubtPackage.clearIds();
            }
        } else {
            ubtPackage.setFlag(Flag.OK);
            ubtPackage.setMobData(mobData);
        }
        return ubtPackage;
    }

    /**
     * Recursively halves the range until each packet fits. A FAIL result is split at the midpoint
     * and the left half is built before the right, so the output keeps message order. A
     * single-message range is never FAIL, which ends the recursion. Returns null for a null or
     * empty list and an empty list when begin is past end.
     */
    private List<UBTPackage> makeUBTPackageList(List<Message> messageList,int index_begin,int index_end) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        List<UBTPackage> UBTPackages = new ArrayList<>();
        if(index_begin > index_end ){
            return UBTPackages;
        }

        UBTPackage ubtPackage = makeUBTMobData(messageList, index_begin, index_end);
        if (ubtPackage != null) {
            if (ubtPackage.getFlag() == Flag.FAIL) {
                    // Example: indexes 0 to 4 that are too large split at (0+4)/2 = 2 into 0..2
                    // and 3..4, and if 3..4 is still too large it splits into 3..3 and 4..4.
                    int index_middle = (index_begin + index_end)/2;
                    // Both calls get the same non-empty list, so they return lists rather than
                    // null and the addAll calls below receive non-null input.
                    List<UBTPackage> UBTPackagesLeft = makeUBTPackageList(messageList, index_begin, index_middle);
                    List<UBTPackage> UBTPackagesRight = makeUBTPackageList(messageList, index_middle + 1, index_end);
                    UBTPackages.addAll(UBTPackagesLeft);
                    UBTPackages.addAll(UBTPackagesRight);
            } else if (ubtPackage.getFlag() == Flag.OK) {
                UBTPackages.add(ubtPackage);
            }
        }
        return UBTPackages;
    }

    /**
     * Builds a Payload for a message stored without one, from its SubPack. Only the first element
     * of the list matching typeId is used, with its sequence set to the message id. Agent vars
     * hold retry_times, procedure_upgrade=true and then the common agent entries; appid, vid, cid
     * and custvars come from common when it is present. A null SubPack, an empty list, a null
     * element or a type id outside 0 to 7 gives null.
     */
    private static Payload makePayloadFromSubPack(Message msg) {
        Payload result = null;
        if(msg == null){
            return result;
        }
        long id = msg.getId();
        int typeId = msg.getTypeId();
        int retryTimes = msg.getRetry();
        com.ctrip.ubt.protobuf.Package.SubPack pack = msg.getSubPack();
        if(pack == null){
            return result;
        }

        List<MapFieldEntry> agentVars = new ArrayList<>();
        MapFieldEntry retryTimesEntry = new MapFieldEntry("retry_times", String.valueOf(retryTimes));
        MapFieldEntry procedureUpgradeEntry = new MapFieldEntry("procedure_upgrade", String.valueOf(true));
        agentVars.add(retryTimesEntry);
        agentVars.add(procedureUpgradeEntry);

        Payload.PayloadMeta.Builder payloadMetaBuilder = new Payload.PayloadMeta.Builder();
        // Without common, the meta holds only the two agent entries and no app, visitor or client
        // fields.
        if(pack.common != null){
            agentVars.addAll(pack.common.agent);
            payloadMetaBuilder.appid = pack.common.appid;
            payloadMetaBuilder.vid = pack.common.vid;
            payloadMetaBuilder.cid = pack.common.cid;
            payloadMetaBuilder.custvars = pack.common.custvars;
        }
        payloadMetaBuilder.agent = agentVars;

        // Each case reads a different SubPack list; an empty list breaks out with result still
        // null.
        switch (typeId) {
            case 0:
                if(pack.pv.size()<1){
                    break;
                }
                PageView pageView = pack.pv.get(0);
                if (pageView != null) {
                    PageView.Builder pageBuilder = pageView.newBuilder();
                    pageBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .pv(pageBuilder.build())
                            .build();
                }
                break;
            case 1:
                if(pack.action.size()<1){
                    break;
                }
                UserAction userAction = pack.action.get(0);
                if (userAction != null) {
                    UserAction.Builder actionBuilder = userAction.newBuilder();
                    actionBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .action(actionBuilder.build())
                            .build();
                }
                break;
            case 2:
                if(pack.metric.size()<1){
                    break;
                }
                UserMetric userMetric = pack.metric.get(0);
                if (userMetric != null) {
                    UserMetric.Builder metricBuilder = userMetric.newBuilder();
                    metricBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .metric(metricBuilder.build())
                            .build();
                }
                break;
            case 3:
                if(pack.trace.size()<1){
                    break;
                }
                UserTrace userTrace = pack.trace.get(0);
                if (userTrace != null) {
                    UserTrace.Builder traceBuilder = userTrace.newBuilder();
                    traceBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .trace(traceBuilder.build())
                            .build();
                }
                break;
            case 4:
                if(pack.monitor.size()<1){
                    break;
                }
                Monitor monitor = pack.monitor.get(0);
                if (monitor != null) {
                    Monitor.Builder monitorBuilder = monitor.newBuilder();
                    monitorBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .monitor(monitorBuilder.build())
                            .build();

                }
                break;
            case 5:
                if(pack.hybrid.size()<1){
                    break;
                }
                Hybrid hybrid = pack.hybrid.get(0);
                if (hybrid != null) {
                    Hybrid.Builder hybridBuilder = hybrid.newBuilder();
                    hybridBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .hybrid(hybridBuilder.build())
                            .build();
                }
                break;
            case 6:
                if(pack.malfunction.size()<1){
                    break;
                }
                Malfunction malfun = pack.malfunction.get(0);
                if (malfun != null) {
                    Malfunction.Builder malfunBuilder = malfun.newBuilder();
                    malfunBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .malfunction(malfunBuilder.build())
                            .build();
                }
                break;
            case 7:
                if(pack.privateTrace.size()<1){
                    break;
                }
                UserTrace privateTrace = pack.privateTrace.get(0);
                if (privateTrace != null) {
                    UserTrace.Builder privateTraceBuilder = privateTrace.newBuilder();
                    privateTraceBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .privateTrace(privateTraceBuilder.build())
                            .build();
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Copies a message's stored Payload with the message id as its sequence and fresh agent vars:
     * retry_times, procedure_upgrade=true and launchId first, then the payload's own agent
     * entries. Returns null when the message is null, when the payload lacks the field for typeId,
     * or for a type id outside 0 to 8.
     */
    private static Payload addInfoInPayload(Message msg) {
        Payload result = null;
        if(msg == null){
            return result;
        }
        long id = msg.getId();
        int typeId = msg.getTypeId();
        int retryTimes = msg.getRetry();
        Payload payload = msg.getPayload();
        // A message whose ext is 1 and that has no payload is not rebuilt from its SubPack and
        // gets null below.
        if(payload == null && msg.getExt() != 1){//没有payload的消息，从SubPack中构建
            result = makePayloadFromSubPack(msg);
            return result;
        }
        if(payload == null){
            return result;
        }

        List<MapFieldEntry> agentVars = new ArrayList<>();
        MapFieldEntry retryTimesEntry = new MapFieldEntry("retry_times", String.valueOf(retryTimes));
        MapFieldEntry procedureUpgradeEntry = new MapFieldEntry("procedure_upgrade", String.valueOf(true));
        String launchId = WriteSequence.getLaunchId();
        // String.valueOf turns a null launch id into the text "null".
        MapFieldEntry launchIdEntry = new MapFieldEntry("launchId", String.valueOf(launchId));
        agentVars.add(retryTimesEntry);
        agentVars.add(procedureUpgradeEntry);
        agentVars.add(launchIdEntry);

        // Existing agent entries are appended after the three new ones rather than replacing them.
        if(payload != null && payload.payload_meta != null){
            agentVars.addAll(payload.payload_meta.agent);
        }

        Payload.PayloadMeta.Builder payloadMetaBuilder = new Payload.PayloadMeta.Builder();
        // Starting from the existing meta keeps its other fields; only agent is replaced by the
        // merged list.
        if(payload.payload_meta != null){
            payloadMetaBuilder = payload.payload_meta.newBuilder();
        }
        payloadMetaBuilder.agent(agentVars);

        // Type 8, exposure, is handled only here; makePayloadFromSubPack has no case for it.
        switch (typeId) {
            case 0:
                PageView pageView = payload.pv;
                if (pageView != null) {
                    PageView.Builder pageBuilder = pageView.newBuilder();
                    pageBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .pv(pageBuilder.build())
                            .build();
                }
                break;
            case 1:
                UserAction userAction = payload.action;
                if (userAction != null) {
                    UserAction.Builder actionBuilder = userAction.newBuilder();
                    actionBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .action(actionBuilder.build())
                            .build();
                }
                break;
            case 2:
                UserMetric userMetric = payload.metric;
                if (userMetric != null) {
                    UserMetric.Builder metricBuilder = userMetric.newBuilder();
                    metricBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .metric(metricBuilder.build())
                            .build();
                }
                break;
            case 3:
                UserTrace userTrace = payload.trace;
                if (userTrace != null) {
                    UserTrace.Builder traceBuilder = userTrace.newBuilder();
                    traceBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .trace(traceBuilder.build())
                            .build();
                }
                break;
            case 4:
                Monitor monitor = payload.monitor;
                if (monitor != null) {
                    Monitor.Builder monitorBuilder = monitor.newBuilder();
                    monitorBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .monitor(monitorBuilder.build())
                            .build();

                }
                break;
            case 5:
                Hybrid hybrid = payload.hybrid;
                if (hybrid != null) {
                    Hybrid.Builder hybridBuilder = hybrid.newBuilder();
                    hybridBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .hybrid(hybridBuilder.build())
                            .build();
                }
                break;
            case 6:
                Malfunction malfun = payload.malfunction;
                if (malfun != null) {
                    Malfunction.Builder malfunBuilder = malfun.newBuilder();
                    malfunBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .malfunction(malfunBuilder.build())
                            .build();
                }
                break;
            case 7:
                UserTrace privateTrace = payload.privateTrace;
                if (privateTrace != null) {
                    UserTrace.Builder privateTraceBuilder = privateTrace.newBuilder();
                    privateTraceBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .privateTrace(privateTraceBuilder.build())
                            .build();
                }
                break;
            case 8:
                Exposure exposure = payload.exposure;
                if (exposure != null){
                    Exposure.Builder exposureBuilder = exposure.newBuilder();
                    exposureBuilder.sequence(id);
                    result = new Payload.Builder().payload_meta(payloadMetaBuilder.build())
                            .exposure(exposureBuilder.build())
                            .build();
                }

                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reads the client IP reported in a response and stores it through ClientIPCheck. TCP
     * responses are decoded as MobData and the IP is taken from the header, while HTTP responses
     * carry it in httpResponseClientIp. TCP_IPV6 responses match neither branch, so nothing is
     * saved for them, and null or empty responses are ignored.
     */
    private void handleResponse(SendDataModel model) {
        if(model == null || model.responseData == null || model.responseData.length<1){
            return;
        }
        String clientIp = "";
        if(model.sendChannel == SendChannels.TCP){
            try {
                MobData respData = MobData.ADAPTER.decode(model.responseData);
                if(respData != null && respData.header != null){
                    clientIp = respData.header.clientIp;
                }
            } catch (Exception e) {
                // A decode failure is reported to HttpErrorHandler and logged; clientIp stays
                // empty, so nothing is saved.
                HttpErrorHandler.getInstance().httpErrorCollect("-205","header parse error",e.getMessage());
                LogCatUtil.e(LOG_TAG, "convertResponseCode error!",e);
            }
        }else if(model.sendChannel == SendChannels.HTTP){
            clientIp = model.httpResponseClientIp;
        }
        // A null or empty IP, including one from a header without the field, is not saved.
        if(!TextUtils.isEmpty(clientIp)){
            ClientIPCheck.getInstance().saveClientIP(clientIp);
        }
        LogCatUtil.d(LOG_TAG, "response clientip is:"+clientIp);
    }

}
