/*
 * Builds the binary frames for outgoing requests and parses the frames that come back.
 * buileRequest picks the version-5 layout (a fixed-width ASCII head) or the version-6 layout (a
 * serialized RequestHead carrying key/value extensions). It then gzips head and body together, may
 * encode the result, and puts a 14-character prefix in front holding the length, data handle type
 * and version. buileResponse reverses this: it reads a 6-byte prefix, undoes encoding and gzip,
 * splits head from body and fills a ResponseDataBean. The CookieManager singleton is shared state:
 * its cookies feed version-6 request extensions and version-6 replies update it.
 */
package ctrip.business.comm;

import android.text.TextUtils;
import android.util.Pair;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.handle.Serialize;
import ctrip.business.handle.SerializeReader;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.ipstrategyv2.AccelerationManager;
import ctrip.business.model.header.Extention;
import ctrip.business.model.header.RequestHead;
import ctrip.business.model.header.ResponseHead;
import ctrip.business.model.header.SerializeCode;
import ctrip.business.util.ListUtil;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.sign.BaseSign;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.GzipUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.SOTPEncodeUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ProcoltolHandle {
    /**
     * Shared across calls; supplies the random low four digits of getSerialNumber.
     */
    private static Random random = new Random();

    /**
     * Appends four UBT context entries (vid, page id, sid, pvid) only when the current page info
     * map is non-null and non-empty. A key missing from the map still produces an entry, with a
     * null value. A null list is ignored.
     */
    private static void addHeaderExtensionUBTInfo(ArrayList<Extention> extentionList) {
        if (extentionList == null) {
            return;
        }
        Map<String, String> currentPageInfo = UBTLogPrivateUtil.getCurrentPageInfo();
        if (currentPageInfo != null && currentPageInfo.size() > 0) {
            Extention e1 = new Extention();
            e1.Key = "sotpCtxubt-vid";
            e1.Value = currentPageInfo.get("vid");
            extentionList.add(e1);

            Extention e2 = new Extention();
            e2.Key = "sotpCtxubt-pageid";
            e2.Value = currentPageInfo.get("page");
            extentionList.add(e2);

            Extention e3 = new Extention();
            e3.Key = "sotpCtxubt-sid";
            e3.Value = currentPageInfo.get("sid");
            extentionList.add(e3);

            Extention e4 = new Extention();
            e4.Key = "sotpCtxubt-pvid";
            e4.Value = currentPageInfo.get("pvid");
            extentionList.add(e4);
        }
    }

    /**
     * Chooses the frame version. Entities without extension support always get the version-5 head.
     * Others get version 6 only while CookieManager reports the TCP head enabled, and fall back to
     * version 5 otherwise. traceID and url are used only on the version-6 path.
     */
    public static RequestDataBean buileRequest(String traceID, long serial, String url, byte[] body, BusinessRequestEntity entity) throws Exception {
        if (!entity.isSupportExtention())
            return getRequestDataBean(serial, body, entity);
        if (CookieManager.getInstance().getTcpHeadEnable())
            return getRequestDataBeanV6(traceID, serial, url, body, entity);
        else
            return getRequestDataBean(serial, body, entity);
    }

    /**
     * Version-5 head: twelve fixed-width ASCII fields whose widths sum to 182
     * (2+2+2+20+20+20+8+8+8+8+20+64). The order of the writes is the wire layout, so reordering or
     * resizing any of them changes what the receiver reads.
     */
    private static byte[] buileRequestHead(BusinessRequestEntity entity, long serial) throws UnsupportedEncodingException {
        String serviceCode = entity.getRequestBean().getRealServiceCode();
        SerializeWriter ms = new SerializeWriter(118, "ASCII");
        // The encoding code is the enum ordinal minus one, so ordinal 2 is sent as "1" and ordinal
        // 0 as "-1".
        ms.writeString("" + (entity.getCommEncodingType().ordinal() - 1), 2);
        ms.writeString(AppInfoConfig.getSystemCode(), 2);
        ms.writeString(AppInfoConfig.getAppLanguage(), 2);
        ms.writeString(AppInfoConfig.getUserId(), 20);
        ms.writeString(AppInfoConfig.getClientId(), 20);
        ms.writeString(CommConfig.getInstance().getClientIDProvider().getClientIDCreateByClient(), 20);
        ms.writeString(AppInfoConfig.getAppInnerVersionCode(), 8);
        ms.writeString(AppInfoConfig.getSourceId(), 8);
        // With no SOTP params provider, the extended source field is sent empty instead of
        // failing.
        ms.writeString(CommConfig.getInstance().getSotpParamsProvider() == null ? "" : CommConfig.getInstance().getSotpParamsProvider().getValidExtSourceStr(), 8);
        ms.writeString(serviceCode, 8);
        ms.writeString(serial + "", 20);
        ms.writeString(AppInfoConfig.getUserAuth() + "", 64);
        return ms.toByteArr();
    }

    /**
     * Version-5 prefix of 8+4+2 = 14 characters: total length, data handle type and the constant
     * version 5. The caller's length already counts the 6 characters of type and version, so it
     * leaves out only the 8-character length field itself.
     */
    private static byte[] buileRequestHeadOfPrefix(int length, int dataHandleType) throws UnsupportedEncodingException {
        SerializeWriter ms = new SerializeWriter(14, "ASCII");
        ms.writeInt(length, 8);
        ms.writeInt(dataHandleType, 4);
        ms.writeInt(5, 2);
        return ms.toByteArr();
    }

    /**
     * Same 14-character layout as the version-5 prefix, but it writes version 6, which
     * buileResponse checks when a reply arrives.
     */
    private static byte[] buileRequestHeadOfPrefixV6(int length, int dataHandleType) throws UnsupportedEncodingException {
        SerializeWriter ms = new SerializeWriter(14, "ASCII");
        ms.writeInt(length, 8);
        ms.writeInt(dataHandleType, 4);
        ms.writeInt(6, 2);
        return ms.toByteArr();
    }

    /**
     * Version-6 head: fills a RequestHead, appends extensions in a fixed order, serializes it and
     * prefixes the result with its length in a 4-character field. The order runs service cookies,
     * trace id, client IP, acceleration route, DUID, UA suffix, custom headers, currency and
     * locale data, payload signature, the two switches, UBT page data, then market tracking. As a
     * side effect it also writes the extension string into the entity's log info.
     */
    private static byte[] buileRequestHeadV6(String traceID, BusinessRequestEntity entity, long serial, String url, byte[] body) throws IOException {
        String serviceCode = entity.getRequestBean().getRealServiceCode();
        int codeInt = entity.getCommEncodingType().ordinal() - 1;
        // Only encodings that SerializeCode recognizes are allowed; an unknown code aborts with
        // IOException before any header work.
        SerializeCode serializeCode = SerializeCode.fromInt(codeInt);
        if (serializeCode == null) {
            throw new IOException("Encoding" + codeInt + "编码方式不支持");
        }
        RequestHead requestHead = new RequestHead();
        requestHead.serializeCode = serializeCode;
        requestHead.systemCode = AppInfoConfig.getSystemCode();
        requestHead.language = AppInfoConfig.getAppLanguage();
        requestHead.userId = AppInfoConfig.getUserId();
        requestHead.clientId = AppInfoConfig.getClientId();
        requestHead.clientToken = CommConfig.getInstance().getClientIDProvider().getClientIDCreateByClient();
        requestHead.clientVersion = AppInfoConfig.getAppInnerVersionCode();
        requestHead.sourceId = AppInfoConfig.getSourceId();
        requestHead.exSourceId = CommConfig.getInstance().getSotpParamsProvider() == null ? "" : CommConfig.getInstance().getSotpParamsProvider().getValidExtSourceStr();
        requestHead.serviceCode = serviceCode;
        requestHead.messageNumber = serial + "";
        requestHead.authToken = AppInfoConfig.getUserAuth();
        // Every later step adds to this list from CookieManager, so it has to support add.
        requestHead.extentionList = CookieManager.getInstance().getCookieToExtentionsForService(serviceCode);
        if (!TextUtils.isEmpty(traceID)) {
            Extention traceIdE = new Extention();
            traceIdE.Key = "x-traceID";
            traceIdE.Value = traceID;
            requestHead.extentionList.add(traceIdE);
        }
        String sourceIP = CookieManager.getInstance().getClientSourceIP();
        if (!TextUtils.isEmpty(sourceIP)) {
            Extention sourceIPE = new Extention();
            sourceIPE.Key = "x-client-ip";
            sourceIPE.Value = sourceIP;
            requestHead.extentionList.add(sourceIPE);
        }

        // Only the second element of the acceleration pair is sent, as x-via; nothing is added
        // when getAcceleration returns null.
        Pair<String, String> acceleration = AccelerationManager.getAcceleration(url);
        if (acceleration != null) {
            Extention extention = new Extention();
            extention.Key = "x-via";
            extention.Value = acceleration.second;
            requestHead.extentionList.add(extention);
        }

        String duid = FoundationLibConfig.getBaseInfoProvider().getDUID();
        if (!TextUtils.isEmpty(duid)) {
            Extention duidExtention = new Extention();
            duidExtention.Key = "DUID";
            duidExtention.Value = duid;
            requestHead.extentionList.add(duidExtention);
        }

        // Added unconditionally, even when the UA suffix is empty.
        Extention uaExtention = new Extention();
        uaExtention.Key = "x-ua";
        uaExtention.Value = DeviceUtil.getUASuffix();
        requestHead.extentionList.add(uaExtention);

        // Custom headers are appended after the built-in keys with no de-duplication, so a custom
        // key equal to a built-in one yields two entries.
        Map<String, String> customerHeader = CommConfig.getInstance().getCustomerSotpHeader();
        if (customerHeader != null && !customerHeader.isEmpty()) {
            for (Map.Entry<String, String> entry : customerHeader.entrySet()) {
                Extention extention = new Extention();
                extention.Key = entry.getKey();
                extention.Value = entry.getValue();
                requestHead.extentionList.add(extention);
            }
        }

        // 货币信息
        if (FoundationLibConfig.getBaseInfoProvider() != null) {
            BaseInfoProvider provider = FoundationLibConfig.getBaseInfoProvider();
            if (!TextUtils.isEmpty(provider.getCurrency())) {
                Extention extention = new Extention();
                extention.Key = "sotpCurrency";
                extention.Value = provider.getCurrency();
                requestHead.extentionList.add(extention);
            }
            if (!TextUtils.isEmpty(provider.getUnit())) {
                Extention extention = new Extention();
                extention.Key = "sotpUnit";
                extention.Value = provider.getUnit();
                requestHead.extentionList.add(extention);
            }
            if (!TextUtils.isEmpty(provider.getLocale())) {
                Extention extention = new Extention();
                extention.Key = "sotpLocale";
                extention.Value = provider.getLocale();
                requestHead.extentionList.add(extention);
            }
            if (!TextUtils.isEmpty(provider.getRegion())) {
                Extention extention = new Extention();
                extention.Key = "sotpRegion";
                extention.Value = provider.getRegion();
                requestHead.extentionList.add(extention);
            }
            if (!TextUtils.isEmpty(provider.getGroup())) {
                Extention extention = new Extention();
                extention.Key = "sotpGroup";
                extention.Value = provider.getGroup();
                requestHead.extentionList.add(extention);
            }
        }

        // Signs the lower-cased MD5 string of the raw body, taken before compression; a null body
        // adds no signature entry.
        if (body != null) {
            String payloadSource = StringUtil.getMD5(body).toLowerCase(Locale.ENGLISH);
            String signStr = BaseSign.simpleSign(payloadSource);
            LogUtil.d("BaseSign Network Sotp", "md5:" + payloadSource + ";signStr:" +signStr + ";businessCode:" + serviceCode);
            Extention payloadSourceE = new Extention();
            payloadSourceE.Key = "x-payload-source";
            payloadSourceE.Value = signStr;
            requestHead.extentionList.add(payloadSourceE);
        }

        // 个性化推荐开关信息
        Extention personalRecommendExt = new Extention();
        // These two switches are always sent, as "1" or "0", on every version-6 request.
        personalRecommendExt.Key = "sotpCtxpersonal-recommend";
        personalRecommendExt.Value = FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig()
                ? "1" : "0";
        requestHead.extentionList.add(personalRecommendExt);

        // 隐私保护模式开关信息
        Extention privacyRestrictedModeExt = new Extention();
        privacyRestrictedModeExt.Key = "sotpCtxprivacyRestrictedMode";
        privacyRestrictedModeExt.Value = FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()
                ? "1" : "0";
        requestHead.extentionList.add(privacyRestrictedModeExt);

        // UBT Page Key信息
        addHeaderExtensionUBTInfo(requestHead.extentionList);

        requestHead.appId = AppInfoConfig.getAppId();

        // Market-tracking entries are added last, and only for entities flagged for market
        // tracking.
        if (entity.isMarketTrack()) {
            CookieManager.getInstance().trackMarketData(requestHead.extentionList);
        }

        // Reuses the entity's existing log map when there is one, so earlier entries survive; only
        // requestHeadExtension is overwritten.
        HashMap<String, String> logExtMap = entity.getLogExtInfo();
        if (logExtMap == null) {
            logExtMap = new HashMap<>();
        }
        logExtMap.put("requestHeadExtension", CookieManager.getInstance().getExtentionStr(requestHead.extentionList));
        entity.setLogExtInfo(logExtMap);

        // perform serialize
        byte[] bodyBytes = Serialize.writeMessage(requestHead);
        // The serialized head is preceded by its byte length in a 4-character field, the same
        // field getResponseDataBeanV6 reads back; a 300-byte head is preceded by 300.
        int length = bodyBytes.length;
        SerializeWriter ms = new SerializeWriter(4, "ASCII");
        ms.writeInt(length, 4);
        byte[] headLength = ms.toByteArr();
        byte[] headBytes = ListUtil.combineByteArr(headLength, bodyBytes);
        // return total head bytes
        return headBytes;
    }

    /**
     * Combines the clock in milliseconds with a random tail from 0 to 9999. At 1234 ms with tail
     * 56 the result is 12340056. Two calls in the same millisecond collide only when their tails
     * match.
     */
    public static long getSerialNumber() {
        return System.currentTimeMillis() * 10000 + random.nextInt(10000);
    }

    /**
     * Version-5 request: head and body are gzipped together, optionally encoded, and the
     * 14-character prefix goes in front. Type 2 (encryption required for the service or the
     * entity) wins over type 3 (SOTP XOR switch on), which wins over type 1 (compression only).
     */
    private static RequestDataBean getRequestDataBean(long serial, byte[] bodyEntity, BusinessRequestEntity entity) throws IOException {
        String serviceCode = entity.getRequestBean().getRealServiceCode();
        RequestDataBean dataBean = new RequestDataBean();
        int dataHandleType;
        byte[] bodyBytes;
        byte[] head = buileRequestHead(entity, serial);
        // 2: encoded, 3: xor encoded, 1: compressed only
        if (CommConfig.isNeedCtripEnc(serviceCode) || entity.isNeedEncrypted()) {
            dataHandleType = 2;
            bodyBytes = EncodeUtil.Encode(GzipUtil.compress(head, bodyEntity));
        } else if (CommConfig.getInstance().openSOTPEncode()) {
            dataHandleType = 3;
            bodyBytes = SOTPEncodeUtil.encodeByXor(GzipUtil.compress(head, bodyEntity));
        } else {
            dataHandleType = 1;
            bodyBytes = GzipUtil.compress(head, bodyEntity);
        }

        // The +6 covers the 4-character handle type and the 2-character version that follow the
        // length field; 500 processed bytes give a length of 506.
        byte[] headPrefix = buileRequestHeadOfPrefix(bodyBytes.length + 6, dataHandleType);
        // head and body keep the raw bytes, while headAndBody and totelData hold the processed
        // bytes, with totelData adding the prefix.
        dataBean.head = head;
        dataBean.body = bodyEntity;
        dataBean.dataHandleType = dataHandleType;
        dataBean.headPrefix = headPrefix;
        dataBean.headAndBody = bodyBytes;
        dataBean.totelData = ListUtil.combineByteArr(headPrefix, bodyBytes);
        dataBean.charsetName = CommConfig.getCharsetByRequestEntity(entity);
        return dataBean;
    }

    /**
     * Same pipeline and handle-type choice as getRequestDataBean, but it uses the serialized
     * version-6 head and a prefix marked version 6.
     */
    private static RequestDataBean getRequestDataBeanV6(String traceID, long serial, String url, byte[] bodyEntity, BusinessRequestEntity entity) throws IOException {
        String serviceCode = entity.getRequestBean().getRealServiceCode();
        RequestDataBean dataBean = new RequestDataBean();
        int dataHandleType;
        byte[] bodyBytes;
        byte[] head = buileRequestHeadV6(traceID, entity, serial, url, bodyEntity);
        if (CommConfig.isNeedCtripEnc(serviceCode) || entity.isNeedEncrypted()) {
            dataHandleType = 2;
            bodyBytes = EncodeUtil.Encode(GzipUtil.compress(head, bodyEntity));
        } else if (CommConfig.getInstance().openSOTPEncode()) {
            dataHandleType = 3;
            bodyBytes = SOTPEncodeUtil.encodeByXor(GzipUtil.compress(head, bodyEntity));
        } else {
            dataHandleType = 1;
            bodyBytes = GzipUtil.compress(head, bodyEntity);
        }

        byte[] headPrefix = buileRequestHeadOfPrefixV6(bodyBytes.length + 6, dataHandleType);
        dataBean.head = head;
        dataBean.body = bodyEntity;
        dataBean.dataHandleType = dataHandleType;
        dataBean.headPrefix = headPrefix;
        dataBean.headAndBody = bodyBytes;
        dataBean.totelData = ListUtil.combineByteArr(headPrefix, bodyBytes);
        dataBean.charsetName = CommConfig.getCharsetByRequestEntity(entity);
        return dataBean;
    }

    /**
     * commonData must start with the 4-digit handle type and the 2-digit version, with no length
     * field in front. Decoding mirrors the request side: type 2 decodes then gunzips, type 1
     * gunzips, type 3 runs the XOR routine then gunzips, and any other type leaves the bytes
     * untouched. Version 6 selects the serialized head parser; every other version uses the fixed
     * 73-byte head.
     */
    public static ResponseDataBean buileResponse(byte[] commonData) throws Exception {
        ResponseDataBean responseDataBean = new ResponseDataBean();
        byte[] headPrefix = ListUtil.subByteArr(commonData, 0, 6);
        byte[] otherData = ListUtil.subByteArr(commonData, 6);
        buileResponseHeadOfPrefix(headPrefix, responseDataBean);
        if (responseDataBean.getDataHandleType() == 2) {
            otherData = GzipUtil.uncompress(EncodeUtil.Decode(otherData));
        } else if (responseDataBean.getDataHandleType() == 1) {
            otherData = GzipUtil.uncompress(otherData);
        } else if (responseDataBean.getDataHandleType() == 3) {
            otherData = GzipUtil.uncompress(SOTPEncodeUtil.encodeByXor(otherData));
        }
        if (responseDataBean.getVersion() == 6) {
            return getResponseDataBeanV6(responseDataBean, headPrefix, otherData);
        }
        return getResponseDataBean(responseDataBean, headPrefix, otherData);
    }

    /**
     * Version-5 reply: the first 73 bytes are the fixed head (2+2+20+8+20+20+1) and the rest is
     * the body. The head must be parsed before the error info, because buileResponseErrorInfo
     * takes its charset from the encoding code set there.
     */
    private static ResponseDataBean getResponseDataBean(ResponseDataBean responseDataBean, byte[] headPrefix, byte[] otherData) {
        byte[] head = ListUtil.subByteArr(otherData, 0, 73);
        byte[] body = ListUtil.subByteArr(otherData, 73);

        responseDataBean.setHeadPrefixData(headPrefix);
        responseDataBean.setHeadData(head);
        responseDataBean.setBodyData(body);

        buileResponseHead(head, responseDataBean);
        if (responseDataBean.getResponseCode() == ResponseDataBean.RESPONSE_CODE_FAIL) {
            buileResponseErrorInfo(responseDataBean, body);
        }
        return responseDataBean;
    }

    /**
     * Version-6 reply: a 4-digit head length, then that many bytes of serialized ResponseHead,
     * then the body. A length of 120 puts the head in bytes 4 to 123 and starts the body at 124.
     * As in version 5, the head is parsed before the error info.
     */
    private static ResponseDataBean getResponseDataBeanV6(ResponseDataBean responseDataBean, byte[] headPrefix, byte[] otherData) {
        SerializeReader reader = new SerializeReader(otherData, "ASCII");
        int headLength = reader.readInt(4);
        byte[] head = ListUtil.subByteArr(otherData, 4, headLength);
        byte[] body = ListUtil.subByteArr(otherData, headLength + 4);

        responseDataBean.setHeadPrefixData(headPrefix);
        responseDataBean.setHeadData(head);
        responseDataBean.setBodyData(body);

        buileResponseHeadV6(head, responseDataBean);
        if (responseDataBean.getResponseCode() == ResponseDataBean.RESPONSE_CODE_FAIL) {
            buileResponseErrorInfo(responseDataBean, body);
        }
        return responseDataBean;
    }

    /**
     * Reads only the type and the version, storing them so that buileResponse can choose the
     * decoding and the head parser.
     */
    private static void buileResponseHeadOfPrefix(byte[] head, ResponseDataBean responseDataBean) {
        SerializeReader mrb = new SerializeReader(head, "ASCII");
        int dataHandleType = mrb.readInt(4);
        int version = mrb.readInt(2);

        responseDataBean.setDataHandleType(dataHandleType);
        responseDataBean.setVersion(version);
    }

    /**
     * Reads the fields in wire order; isLast is a single digit, and only 1 counts as true.
     */
    private static void buileResponseHead(byte[] head, ResponseDataBean responseDataBean) {
        SerializeReader mrb = new SerializeReader(head, "ASCII");
        int encodingCode = mrb.readInt(2);
        int responseCode = mrb.readInt(2);
        String token = mrb.readString(20);
        String serviceCode = mrb.readString(8);
        String messageNumber = mrb.readString(20);
        String clientId = mrb.readString(20);
        int isLast = mrb.readInt(1);

        responseDataBean.setEncodingCode(encodingCode);
        responseDataBean.setResponseCode(responseCode);
        responseDataBean.setToken(token);
        responseDataBean.setServiceCode(serviceCode);
        responseDataBean.setMessageNumber(messageNumber);
        responseDataBean.setClientId(clientId);
        responseDataBean.setIsLast(isLast == 1);
    }

    /**
     * Besides copying the head fields, it pulls gateway time and region out of the extensions and
     * passes the extensions to CookieManager to update its server cookies. Parsing a version-6
     * reply therefore changes shared CookieManager state.
     */
    private static void buileResponseHeadV6(byte[] headBytes, ResponseDataBean responseDataBean) {
        ResponseHead head = (ResponseHead) Serialize.readMessage(headBytes, ResponseHead.class);
        responseDataBean.setEncodingCode(head.serializeCode.getValue());
        responseDataBean.setResponseCode(head.responseCode);
        responseDataBean.setToken(head.clientToken);
        responseDataBean.setServiceCode(head.serviceCode);
        responseDataBean.setMessageNumber(head.messageNumber);
        responseDataBean.setClientId(head.clientId);
        responseDataBean.setIsLast(head.isLast);
        responseDataBean.setGatewayTime(CookieManager.getInstance().getGatewayTime(head.extentionList));
        responseDataBean.setGateRegion(CookieManager.getInstance().getGateRegion(head.extentionList));
        CookieManager.getInstance().updateServerCookies(head.extentionList);
    }

    /**
     * Error body layout: a 10-digit error code, then debug text and error text, each preceded by a
     * 4-digit length. Text is decoded with the charset from the encoding code: UTF-8 for 1, GBK
     * otherwise.
     */
    private static void buileResponseErrorInfo(ResponseDataBean responseDataBean, byte[] body) {
        String charsetName = responseDataBean.getCharsetName();
        SerializeReader mrb = new SerializeReader(body, charsetName);
        int errorCode = mrb.readInt(10);
        String debugInforBody = mrb.readString(mrb.readInt(4));
        String debugInfor = debugInforBody;
        String errorInforBody = mrb.readString(mrb.readInt(4));

        String errorInfor = errorInforBody;

        responseDataBean.setErrorCode(errorCode);
        responseDataBean.setDebugInfor(debugInfor);
        responseDataBean.setErrorInfor(errorInfor);
    }
}
