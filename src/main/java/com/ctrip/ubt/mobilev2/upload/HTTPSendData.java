/*
 * Uploads one UBTData record in real time over HTTP GET. The record is flattened to JSON, then
 * AES-encrypted, then LZ77-compressed, and the result is put into the query string of the dispatch
 * URL. The endpoint is resolved from a debug URL, then the DISPATCH_URL config, then the initiator
 * default, with an optional swap to the overseas host. A non-2xx, non-414 response is retried
 * once. The result is turned into a boolean, where only 2xx counts as sent. UBTPackage and Flag
 * describe a batch of stored messages, but the real-time path uses UBTPackage only to hold the
 * JSON and the hybrid flag.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Header;
import com.ctrip.ubt.mobile.common.UBTData;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LZ77Util;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.protobuf.MobData;

import java.util.ArrayList;
import java.util.List;

/**
 * UBT 数据上报管理类
 */
public class HTTPSendData
{

    private static final String LOG_TAG = "UBTMobileAgent-HTTPSendData";

    private static final HTTPSendData INSTANCE  = new HTTPSendData();

    /**
     * Any 2xx code counts as success, and every other code is logged and gives false.
     */
    private boolean convertSendDataReturnCode(int responseCode) {
        boolean success = false;

        if (responseCode >= 200 && responseCode < 300) {
            success = true;
        } else {
            LogCatUtil.i(LOG_TAG, "HttpURLConnection upload responseCode: " + responseCode);
        }
        return success;
    }

    /**
     * 获取上报地址
     *
     * @return 发送URL
     */
    private String getEndPoint()
    {
        String url = DebugUtil.getHTTPDebugUrl();
        if (!TextUtils.isEmpty(url)) { // debug使用自定义的URL
            return url;
        }
        else {
            // The config lookup falls back to the default dispatch URL. The initiator default is
            // used only when the stored config value is itself empty.
            url = DispatcherContext.getInstance().getConfigString("DISPATCH_URL", "https://dispatch.example/bf.gif");
            if (TextUtils.isEmpty(url)) { // 首先取配置值，如果没有的话
                url = UBTInitiator.getInstance().getDefaultDispatchURL(); // 取初始化的默认值
            }
        }

        if (TextUtils.isEmpty(url)) {
            LogCatUtil.e(LOG_TAG, "Cannot Got DISPATCH_URL, And Default DISPATCH_URL is Empty.");
            return "";
        }

        // The overseas swap applies only when the resolved URL is exactly the default dispatch
        // URL, so custom or debug URLs are never replaced.
        if(UBTInitiator.getInstance().isOverseaUrlTranform() && "https://dispatch.example/bf.gif".equals(url)){
            // 海外UBT地址替换
            url = "https://oversea.example/bf.gif";
        }

        return url;
    }

    /**
     * 获取单例实例
     *
     * @return HTTPSendData
     */
    public static HTTPSendData getInstance()
    {
        return INSTANCE;
    }

    /**
     * 根据HTTP返回码判断是否需要重新发送数据
     * @param responseCode
     * @return
     */
    private boolean needRetryToSendData(int responseCode) {
        // A 2xx result needs no retry. A 414 means the URI is too long, and it is not retried
        // because resending the same URL would give the same result.
        if (responseCode >= 200 && responseCode < 300) {
            return false;
        } else if( responseCode == 414) { // 结果为414时，不需要重试
            return false;
        }

        // 失败时，需要重试
        LogCatUtil.i(LOG_TAG, "Send Fail, Need Retry ToSendData. HTTP ResponseCode: " + responseCode);
        return true;
    }

    /**
     * @param url    地址
     * @param data   数据
     * @param realTimeSend 是否实时发送
     * @param isHybrid  是否是Hybrid接口
     * @return HTTP返回码，出错时为0
     */
    private int sendData(String url, String data, boolean realTimeSend, boolean isHybrid)
    {
        long start = System.currentTimeMillis();
        int code = 0;
        String realTimeFlag = realTimeSend?"1":"0";
        String ac = isHybrid?"h":"p";

        try
        {
            String sendUrl = url + "?" + "ac" + '=' + ac + "&"
                    + "d" + '=' + data + "&"
                    + "t" + '=' + System.currentTimeMillis()+ "&"
                    + "realtime" + '=' + realTimeFlag;


            code = HttpDownUtil.upload(sendUrl);
            // 判断是否需要重试，是则进行重试
            if(needRetryToSendData(code)) {
                code = HttpDownUtil.upload(sendUrl);
            }

        }
        catch (Throwable e)
        {
            code = 0;
            LogCatUtil.d(LOG_TAG, SystemUtil.getStackTrace(e));
        }
        finally
        {
            // 记录发送耗时
            LogCatUtil.d(LOG_TAG, "try send data cost:" + (System.currentTimeMillis() - start));
        }
        return code;

    }

    /**
     * Returns false only when no endpoint resolves or the upload does not return 2xx. A null
     * record and an encryption or compression error both return true, which looks the same to the
     * caller as a delivered send.
     */
    public boolean realTimeSendUBTData(UBTData ubtData) {
        String url = getEndPoint();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (ubtData == null) {
            return true;
        }

        UBTPackage ubtPackage = new UBTPackage();
        List<Object> jsonList = new ArrayList<Object>();
        // A hybrid record is sent as its single body item and marked with ac=h. With zero or
        // several items the list stays empty and the payload is the JSON text [].
        if ("m_hybrid".equals(ubtData.getHeader().getType())) {
            List<Object> data = ubtData.getBody().getData();
            // 仅在只有一条数据时上送
            if (data.size() == 1) {
                jsonList.add(data.get(0));
            }
            ubtPackage.isHybrid = true;
        } else {
            // Non-hybrid layout: [[type, version], common, [data]]. The data list is nested inside
            // the body array.
            List<Object> headerList = new ArrayList<Object>();
            jsonList.add(headerList);
            Header header = ubtData.getHeader();
            headerList.add(header.getType());
            headerList.add(header.getVersion());
            jsonList.add(header.getCommon());

            List<Object> bodyList = new ArrayList<Object>();
            jsonList.add(bodyList);
            bodyList.add(ubtData.getBody().getData());
        }
        ubtPackage.json = JSON.toJSONString(jsonList);

        // 超过大小就输出到Log
        if (ubtPackage.json.length() > Constant.PACK_MAX_SIZE) {
            LogCatUtil.w(LOG_TAG, "Http RealTimeSend pkg is too long:" + ubtPackage.json);
        }

        String dataCompressed = null;

        try {
            // 加密
            byte[] encrypt_data = AESCipherUtil.encrypt(ubtPackage.json.getBytes());
            long start = System.currentTimeMillis();
            // 压缩数据
            dataCompressed = LZ77Util.getInstance().compress(encrypt_data);
            // 记录压缩时间
            LogCatUtil.d(LOG_TAG, "Http RealTimeSend compress cost:" + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            // 加密、压缩的出错计入日志
            LogCatUtil.e(LOG_TAG, "Http RealTimeSend compress or encrypt error!" + e.getMessage());
            return true;
        }

        boolean flag = false;
        try {
            // 加密压缩后的数据不为空，那么开始发送
            if (null != dataCompressed) {
                int httpret = sendData(url, dataCompressed, true, ubtPackage.isHybrid);
                flag = convertSendDataReturnCode(httpret);
            } else {
                LogCatUtil.e(LOG_TAG, "Http After encrypt and compress, the data is null!");
            }
        } catch (Throwable e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Batch states. A new UBTPackage starts as Delete until setFlag changes it.
     */
    public enum Flag
    {
        OK, FAIL, Delete
    }

    /**
     * One batch to send: the ids of its messages, its JSON (HTTP) or MobData (TCP) form, and
     * whether it is ready to go.
     */
    public static class UBTPackage
    {
        private List<Long>    ids     = new ArrayList<Long>();
        private String        json    = null;
        private MobData       mobData = null;
        private Flag          flag    = Flag.Delete;
        private boolean       isHybrid = false;

        /**
         * Package-private, so packages can only be created within this package.
         */
        UBTPackage() {
        }

        public Flag getFlag()
        {
            return flag;
        }

        public void setFlag(Flag flag)
        {
            this.flag = flag;
        }

        public List<Long> getIds()
        {
            return ids;
        }

        public void addId(long id)
        {
            ids.add(id);
        }

        public void clearIds()
        {
            ids.clear();
        }

        public MobData getMobData()
        {
            return mobData;
        }

        public void setMobData(MobData mobData)
        {
            this.mobData = mobData;
        }

        public boolean getIsHybrid()
        {
            return isHybrid;
        }

        public String getJson()
        {
            return json;
        }
    }
}
