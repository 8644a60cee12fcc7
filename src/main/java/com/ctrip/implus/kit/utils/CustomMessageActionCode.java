package com.ctrip.implus.kit.utils;

/**
 * Action codes carried by custom messages. The three-letter prefix selects the kind: NBZ for
 * system events, CBZ for business messages.
 */
public class CustomMessageActionCode {

    // actionCode 前 3 位为 NBZ 类型为系统事件
    // NBZ22 用戶已在線上給予客服評價
    public static final String CUSTOMER_COMMENT_CODE = "NBZ22";
    // NBZ11 客戶進入聊天室
    public static final String CUSTOMER_HELLO_CODE = "NBZ11";
    // CBZ19 欢迎消息
    public static final String CUSTOMER_FIRST_HELLO_CODE = "CBZ19";
    // NBZ12 客戶已離開聊天室
    public static final String CUSTOMER_FINISH_CODE = "NBZ12";

    // actionCode 前 3 位为 CBZ 类型为业务消息
    // CBZ02 获取  p2p 通话渠道
    public static final String P2PCALL_CODE = "CBZ02";
    // CBZ03 订单消息
    public static final String BIZ_ORDER_MESSAGE_CODE = "CBZ03";
    // AICHAT 问答
    public static final String AI_CHAT_QA_MESSAGE_CODE = "CBZ04";
    public static final String BIZ_EMOTION_MESSAGE_CODE = "CBZ05";
    // CBZ09 用户话术消息推送
    public static final String CUSTOMER_SPEECH_MESSAGE_CODE = "CBZ09";
    // CBZ10 用户富文链接消息
    public static final String RICH_TEXT_MESSAGE_CODE = "CBZ10";
    // CBZ58 产品卡片
    public static final String LIVESTREAM_PRODUCT_CODE = "CBZ58";
    // CBZ59 直播内容
    public static final String LIVESTREAM_CONTENT_CODE = "CBZ59";

    // CBZ30 同业小單消息
    public static final String VENDOR_DLT_ORDER_CODE = "CBZ30";
    // CBZ32 同业消息
    public static final String VENDOR_DLT_MESSAGE_CODE = "CBZ32";

    // AI智能聊天聊过的常见问题
    public static final String AI_CHAT_CUSTOM_QUESTION_CODE = "CBZ06";



    // 以下为 客户端本地使用 actionCode
    public static final String LOCAL_CUSTOMER_PROMPT_MESSAGE_CODE = "LOCAL_CBZ01";
    /**
     * LOCAL_ codes are client-side only and use the same NBZ or CBZ prefix after it.
     */
    public static final String LOCAL_CUSTOMER_QUEUE_CODE = "LOCAL_CBZ02";
    public static final String LOCAL_INVITE_CTRIP_AGENT_CODE = "LOCAL_NBZ03";
}
