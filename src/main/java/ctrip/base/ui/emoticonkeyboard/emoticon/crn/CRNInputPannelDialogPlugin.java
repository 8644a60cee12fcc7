/*
 * A React Native plugin named "InputPannel" that shows and releases native input panel dialogs for
 * JS pages. Both entry points run on the main thread, convert the ReadableMap into
 * InputPannelParams, and ignore calls that lack a pageid. Dialogs are cached in mDialogMap under
 * pageid plus an optional tag. A repeated show from the same activity reuses the cached dialog and
 * only updates its bizType and pageId. Each show installs a send listener that converts the result
 * into a map and passes it to that call's JS callback with the success key.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.crn;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.ui.emoticonkeyboard.input.CTInputPannelDialog;
import ctrip.base.ui.emoticonkeyboard.input.InputPannelResult;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * 唤起输入面板，输入，选择口令，emoji
 */

public class CRNInputPannelDialogPlugin implements CRNPlugin {

    /**
     * Read and written only inside main-thread runnables, so it needs no locking. Entries leave it
     * only through releaseInputPannel, or when a new dialog replaces one under the same tag.
     */
    Map<String, CTInputPannelDialog> mDialogMap = new ArrayMap<>();

    @Override
    public String getPluginName() {
        return "InputPannel";
    }

    /**
     * 在主线程执行，已在主线程则直接执行
     */
    private void runOnMainThread(Runnable runnable) {
        // Runs synchronously when already on the main thread, instead of posting and deferring the
        // work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            ThreadUtils.runOnUiThread(runnable);
        }
    }

    @CRNPluginMethod("releaseInputPannel")
    public void releaseInputPannel(Activity activity, String successKey,
                                   ReadableMap readableMap, Callback callback) {
        // A null map is ignored silently and the callback is never invoked.
        if (readableMap == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InputPannelParams data = parseInputPannelParams(readableMap);
                if (!check(data)) return;

                String tag = getInputPannelTag(data);
                // Removing before dismissing means a later show with the same tag builds a fresh
                // dialog.
                CTInputPannelDialog dialog = mDialogMap.remove(tag);
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    @CRNPluginMethod("showInputPannel")
    public void showInputPannel(Activity activity, String successKey,
                                ReadableMap readableMap, Callback callback) {
        if (readableMap == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InputPannelParams data = parseInputPannelParams(readableMap);
                if (!check(data)) return;

                String tag = getInputPannelTag(data);
                CTInputPannelDialog dialog = mDialogMap.get(tag);
                // A cached dialog owned by a different activity is not reused; a new one is built
                // and overwrites the map entry for this tag.
                if (dialog != null && dialog.getOwnerActivity() != activity)
                    dialog = null;

                // 复用已创建的面板
                if (dialog != null) {
                    // 此处需要改下 bizType, pageId
                    dialog.setBizType(data.biztype);
                    dialog.setPageId(data.pageid);
                } else {
                    AtConfig atConfig = null;
                    // The @ feature is configured only when it is enabled and a list URL is given;
                    // otherwise atConfig stays null.
                    if (data.canAT && !TextUtils.isEmpty(data.atListUrl)) {
                        atConfig = new AtConfig();
                        atConfig.isShowAtBtn = data.isShowAT;
                        atConfig.atListUrl = data.atListUrl;
                    }
                    // The activity must be a ComponentActivity for this cast. The single-package
                    // flag is inverted into isLoadExtraEmoticon.
                    dialog = CTInputPannelDialog.newConfig((ComponentActivity) activity)
                            .bizType(data.biztype)
                            .pageId(data.pageid)
                            .isLoadExtraEmoticon(!data.isLoadSingleEmoticonPackge)
                            .isShowOutEmoji(data.isShowOutEmoji)
                            .outEmoticonCodeList(data.outEmojiCodeList)
                            .quickReplyConfig(data.quickReplyConfig)
                            .atConfig(atConfig)
                            .build();
                    mDialogMap.put(tag, dialog);
                }

                // Replaced on every show, so sends from a reused dialog reach the latest callback
                // and successKey.
                dialog.setOnSendClickListener(new CTInputPannelDialog.OnSendClickListener() {
                    @Override
                    public boolean onClick(InputPannelResult resultData) {
                        // fastjson converts the result bean into a JSONObject, which is then
                        // turned into a React Native map.
                        JSONObject jsonObject = (JSONObject) JSON.toJSON(resultData);
                        WritableNativeMap result = ReactNativeJson.convertJsonToMap(jsonObject);
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(successKey), result);
                        return false;
                    }
                });

                String inputText = data.inputText;
                // A null text leaves a reused dialog's current text unchanged, while an empty
                // string is still passed on.
                if (inputText != null) {
                    dialog.setInputText(inputText, data.atUsers);
                }
                String inputHelpText = data.inputHint;
                if (inputHelpText != null) {
                    dialog.setInputHint(inputHelpText);
                }

                if (!TextUtils.isEmpty(data.keyboardType)) {
                    // Any keyboardType other than the two constants leaves the dialog's show type
                    // unchanged.
                    switch (data.keyboardType) {
                        case InputPannelParams.KEYBOARD_TYPE_EMOJI:
                            dialog.setShowType(1);
                            break;
                        case InputPannelParams.KEYBOARD_TYPE_STYSTEM:
                            dialog.setShowType(0);
                            break;
                    }
                }

                // Opens the @ user list instead of the normal keyboard display.
                if (data.showAtList) dialog.showAtList();
                else dialog.show();
            }
        });
    }


    /**
     * Example: pageid "p1" with tag "a" gives key "p1a"; with a null or empty tag the key is just
     * "p1".
     */
    final String getInputPannelTag(InputPannelParams data) {
        return TextUtils.isEmpty(data.tag) ? data.pageid : data.pageid + data.tag;
    }

    @ProguardKeep
    public static class InputPannelParams {

        /**
         * 键盘类型：系统键盘
         */
        static final String KEYBOARD_TYPE_STYSTEM = "keyboard_system";

        /**
         * 键盘类型：emoji键盘
         */
        static final String KEYBOARD_TYPE_EMOJI = "keyboard_emoji";

        /**
         * Set into the input field only when non-null, together with atUsers.
         */
        public String inputText;
        public String inputHint;
        public String pageid;
        public String biztype;
        public String tag;
        /**
         * 是否只加载一个emoji表情包
         */
        public boolean isLoadSingleEmoticonPackge;
        /**
         * 是否显示外部表情按钮
         */
        public boolean isShowOutEmoji;

        /**
         * 外部表情编码列表
         */
        public List<String> outEmojiCodeList;

        /**
         * 快捷话术配置
         */
        public QuickReplyConfig quickReplyConfig;
        /**
         * 是否展示@功能
         */
        public boolean canAT = false;
        /**
         * 是否展示@按钮
         */
        public boolean isShowAT = true;
        /**
         * 跳转@列表页Url
         */
        public String atListUrl;
        /**
         * 是否展示@列表，默认键盘输入
         */
        public boolean showAtList;
        /**
         * 预制@用户
         */
        public List<AtUserInfo> atUsers;

        // 键盘类型，emoji 和 系统
        public String keyboardType;
    }

    /**
     * The result may be null, which check rejects.
     */
    final InputPannelParams parseInputPannelParams(ReadableMap readableMap) {
        InputPannelParams data = ReactNativeJson.convertToPOJO(readableMap, InputPannelParams.class);
        return data;
    }

    /**
     * Only pageid is required, because it forms the base of the dialog cache key.
     */
    final boolean check(InputPannelParams data) {
        if (data == null) return false;
        if (TextUtils.isEmpty(data.pageid)) return false;
        return true;
    }
}
