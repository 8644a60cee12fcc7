/*
 * Collects the string keys, option names and values shared by the tracking code, plus one priority
 * level, so callers can refer to them by name instead of repeating literals.
 */
package com.ctrip.ubt.mobile;

public class UBTConstant {

    public static final String kParamAttachSource = "log_from";
    public static final String kParamEmbeddedSource = "__ubtEmbedded";

    public static final String kParamSystemCode = "systemCode";
    public static final String kParamReferKey = "__ubt_refer_";
    public static final String kParamUBTPrePageID = "__ubt_pre_pageID";

    /**
     * Page-view source and timestamp keys; the source key pairs with one of the two value strings
     * that follow.
     */
    public static final String kParamUBTPVFrom = "__ubt_pageview_from";
    public static final String kParamUBTPVTS = "__ubt_pageview_ts";
    public static final String kValueUBTPVFromHybrid = "hybridAPI";
    public static final String kValueUBTPVFromNative = "nativeAPI";

    public static final String kParamMarketSourceID = "sourceID";
    public static final String kParamMarketAllianceID = "allianceid";
    public static final String kParamMarketAllianceSID = "sid";
    public static final String kParamMarketAllianceOUID = "ouid";

    public static final String kParamCountry = "country";
    public static final String kParamRegion = "province";
    public static final String kParamCity = "city";
    public static final String kParamLatitude = "lat";    //纬度
    public static final String kParamLongitude = "long";  //经度
    public static final String kParamUserID = "UID";

    public static final String UBTOptionKeyGDPR = "$.event.option.gdpr";
    public static final String UBTOptionKeyReferKeys = "Refer_keys";
    public static final String UBTOptionKeyRoutingKeys = "Routing_keys";
    public static final String UBTOptionKeyRealTime = "Strategy";
    public static final String UBTOptionKeyPageviewSpecify = "PVSpecify";

    //批量上报策略
    public static final String kOptionContextCorrelation = "ContextType";
    /**
     * These two values spell the same names as the UBTContextCorrelation constants that
     * UBTInitiator compares against.
     */
    public static final String kOptionCorrelationTypeTime = "ContextTypeTime";
    public static final String kOptionCorrelationTypeSection = "ContextTypeSection";

    /**
     * Typed short so it fits the short priority parameters of UBTAgent's trace and sendMetric
     * overloads.
     */
    public static final short DISPATCH_REALTIME_PRIORITY = 99;
}
