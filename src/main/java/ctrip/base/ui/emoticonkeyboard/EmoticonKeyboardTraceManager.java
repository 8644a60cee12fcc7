/*
 * Sends analytics events for the emoticon keyboard through UBTLogUtil. Each instance holds a
 * business type and a page id, and getCommonData stamps these plus the emoticon config version
 * onto every user-interaction event it logs. The three static update methods log developer traces
 * about the emoticon package update instead and carry no common data, so EmoticonDataManager can
 * call them without an instance. The config is read once at construction, so the version logged
 * stays that of the config current when the manager was created, while bizType and pageId can
 * still be changed later through the setters.
 */
package ctrip.base.ui.emoticonkeyboard;

import android.util.ArrayMap;

import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonConfig;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

public class EmoticonKeyboardTraceManager {
    /**
     * Values for the type argument of traceInputPannelAtPageShow; that method logs whatever int it
     * receives, so these three are the codes callers pass rather than a range the code enforces.
     */
    public static final int AT_PAGE_SHOW_TYPE_OUT_CALL = 1;
    public static final int AT_PAGE_SHOW_TYPE_INPUT_CALL = 2;
    public static final int AT_PAGE_SHOW_TYPE_BTN_CALL = 3;
    private static final String KEY_ACTION = "action";
    private static final String KEY_BIZ_TYPE = "biztype";
    private static final String KEY_KIND = "kind";
    private static final String KEY_MODE = "mode";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_PAGE_ID = "pageid";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VERSION = "version";
    private static final String KEY_NAME = "name";
    private static final String KIND_EMOJI = "emoji";
    private static final String KIND_SYSTEM = "system";
    private static final String ACTION_CLICK = "click";
    private static final String ACTION_SLIDE = "slide";
    private static final String TRACE_NAME_DELETE_CLICK = "o_platform_keyboard_delete";
    private static final String TRACE_NAME_EMOTICON_CLICK = "o_platform_keyboard_emoji_click";
    private static final String TRACE_NAME_EMOTICON_SWITCH = "o_platform_keyboard_emoji_switch";
    private static final String TRACE_NAME_EMOTICON_WIDGET_USE = "o_platform_keyboard_moji_call";
    private static final String TRACE_NAME_INPUT_PANNEL_AT_BTN_CLICK = "o_platform_keyboard_at_click";
    private static final String TRACE_NAME_INPUT_PANNEL_AT_PAGE_SHOW = "o_platform_keyboard_at_page_show";
    private static final String TRACE_NAME_INPUT_PANNEL_CALL = "o_platform_keyboard_emoji_call";
    private static final String TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_CALL = "o_platform_keyboard_emojis_call";
    private static final String TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_CLICK = "o_platform_keyboard_emojis_click";
    private static final String TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_SHOW = "o_platform_keyboard_emojis_show";
    private static final String TRACE_NAME_INPUT_PANNEL_REPLY_CALL = "o_platform_keyboard_reply_call";
    private static final String TRACE_NAME_INPUT_PANNEL_REPLY_Click = "c_platform_keyboard_reply_click";
    private static final String TRACE_NAME_INPUT_PANNEL_REPLY_SHOW = "o_platform_keyboard_reply_show";
    private static final String TRACE_NAME_INPUT_PANNEL_REPLY_SLIDE = "c_platform_keyboard_reply_slide";
    private static final String TRACE_NAME_KEYBOARD_SWITCH = "o_platform_keyboard_switch";
    private static final String TRACE_NAME_SEND_CLICK = "o_platform_keyboard_send";
    /**
     * Kept mutable so one manager can follow a page or business change; later events pick up the
     * new value because getCommonData reads the field on every call.
     */
    private String bizType;
    private String pageId;
    /**
     * Taken from EmoticonManager in the constructor and never reassigned; getCommonData
     * dereferences it on every event, so construction expects getConfig to return a non-null
     * config.
     */
    private final EmoticonConfig.Config config;

    public EmoticonKeyboardTraceManager(String bizType, String pageId) {
        this.bizType = bizType;
        this.pageId = pageId;
        config = EmoticonManager.getInstance().getConfig();
    }

    /**
     * Builds a new map per event so callers can add their own keys without touching other events;
     * the version is the config's number as a string, e.g. version 3 is logged as "3".
     */
    private Map<String, String> getCommonData() {
        Map<String, String> map = new ArrayMap<>();
        map.put(KEY_BIZ_TYPE, bizType);
        map.put(KEY_PAGE_ID, pageId);
        map.put(KEY_VERSION, String.valueOf(config.version));

        return map;
    }

    /**
     * Static because it reports package update problems from the data manager, where no keyboard
     * instance exists; the text goes under "reason" and is logged as a developer trace, not a user
     * trace.
     */
    public static void traceEmoticonUpdateFail(String reason) {
        Map<String, String> map = new ArrayMap<>();
        map.put("reason", reason);
        UBTLogUtil.logDevTrace("o_emoticon_update_fail", map);
    }

    /**
     * Start and success send an empty map, so only the event name itself is recorded.
     */
    public static void traceEmoticonUpdateStart() {
        Map<String, String> map = new ArrayMap<>();
        UBTLogUtil.logDevTrace("o_emoticon_update_start", map);
    }

    public static void traceEmoticonUpdateSuccess() {
        Map<String, String> map = new ArrayMap<>();
        UBTLogUtil.logDevTrace("o_emoticon_update_success", map);
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * 设置 pageId
     *
     * @param pageId
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 埋点 - 删除被点击
     */
    public void traceDeleteClick() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_DELETE_CLICK, map);
    }

    /**
     * 埋点 - 表情点击，单个表情
     */
    public void traceEmoticonClick(String name) {
        Map<String, String> map = getCommonData();
        map.put(KEY_NAME, name);
        UBTLogUtil.logTrace(TRACE_NAME_EMOTICON_CLICK, map);
    }

    /**
     * 埋点: 表情 widget 使用
     */
    public void traceEmoticonPackageWidgetUse() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_EMOTICON_WIDGET_USE, map);
    }

    /**
     * 埋点 - 表情切换
     */
    public void traceEmoticonSwitch(boolean isClick, int kind) {
        Map<String, String> map = getCommonData();
        // kind is shifted by one before logging, so a zero-based tab index of 0 is reported as
        // "1".
        map.put(KEY_KIND, String.valueOf(kind + 1));
        // Separates a tab tap from a swipe between emoticon pages.
        map.put(KEY_ACTION, isClick ? ACTION_CLICK : ACTION_SLIDE);
        UBTLogUtil.logTrace(TRACE_NAME_EMOTICON_SWITCH, map);
    }

    /**
     * 埋点 - 输入键盘@按钮点击
     */
    public void traceInputPannelAtBtnClick() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_AT_BTN_CLICK, map);
    }

    /**
     * 埋点 - 输入键盘@页面显示
     */
    public void traceInputPannelAtPageShow(int type) {
        Map<String, String> map = getCommonData();
        // The type is logged as given, normally one of the AT_PAGE_SHOW_TYPE constants, e.g.
        // AT_PAGE_SHOW_TYPE_BTN_CALL is sent as "3".
        map.put(KEY_TYPE, String.valueOf(type));
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_AT_PAGE_SHOW, map);
    }

    /**
     * 埋点 - 输入键盘拉起表情调用
     */
    public void traceInputPannelCall() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_CALL, map);
    }

    /**
     * 埋点 - 外部表情调用
     */
    public void traceInputPannelOutEmoticonCall() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_CALL, map);
    }

    /**
     * 埋点 - 外部表情点击
     */
    public void traceInputPannelOutEmoticonClick(String name) {
        // The two events each get their own map from getCommonData, so the name put here does not
        // reach the second event; traceEmoticonClick adds the name to its map itself.
        Map<String, String> map = getCommonData();
        map.put(KEY_NAME, name);
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_CLICK, map);

        // 同时记一次表情点击
        traceEmoticonClick(name);
    }

    /**
     * 埋点 - 外部表情显示
     */
    @SuppressWarnings("unused")
    public void traceInputPannelOutEmoticonShow() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_OUT_EMOTICON_SHOW, map);
    }

    /**
     * 埋点 - 快捷回复调用
     */
    public void traceInputPannelQuickReplyCall() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_REPLY_CALL, map);
    }

    /**
     * 埋点 - 快捷回复列表滑动
     */
    @SuppressWarnings("unused")
    public void traceInputPannelQuickReplySlide() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_REPLY_SLIDE, map);
    }

    /**
     * 埋点 - 单条快捷回复点击
     */
    public void traceInputPannelSingleQuickReplyClick(int number) {
        Map<String, String> map = getCommonData();
        // The zero-based list position becomes one-based, e.g. the first reply (index 0) is logged
        // as number "1"; the show event below does the same.
        map.put(KEY_NUMBER, String.valueOf(number + 1));
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_REPLY_Click, map);
    }

    /**
     * 埋点 - 单条快捷回复显示
     */
    @SuppressWarnings("unused")
    public void traceInputPannelSingleQuickReplyShow(int number) {
        Map<String, String> map = getCommonData();
        map.put(KEY_NUMBER, String.valueOf(number + 1));
        UBTLogUtil.logTrace(TRACE_NAME_INPUT_PANNEL_REPLY_SHOW, map);
    }

    /**
     * 埋点 - 键盘切换
     */
    public void traceKeyboardSwitch(boolean enterSystemKeyboard) {
        Map<String, String> map = getCommonData();
        // mode is "system" when switching to the system keyboard and "emoji" when switching back
        // to the emoticon panel.
        map.put(KEY_MODE, enterSystemKeyboard ? KIND_SYSTEM : KIND_EMOJI);
        UBTLogUtil.logTrace(TRACE_NAME_KEYBOARD_SWITCH, map);
    }

    /**
     * 埋点 - 发送消息
     */
    public void traceSendClick() {
        Map<String, String> map = getCommonData();
        UBTLogUtil.logTrace(TRACE_NAME_SEND_CLICK, map);
    }
}
