/*
 * Holds the translation state of a message and converts it to and from a fastjson string.
 * obtainTranslateMsg parses a string into an instance and serialTranslateMsg writes the six fields
 * under fixed keys. Status codes 0 to 3 are the constants below, and -1 means no status has been
 * set.
 */
package com.ctrip.implus.lib.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TranslateMsgModel {
    /**
     * Status codes; a newly created instance holds -1, which matches none of them.
     */
    public final static int TRANSLATING = 0;
    public final static int TRANSLATE_FAILED = 1;
    public final static int TRANSLATE_NO_RESULT = 2;
    public final static int TRANSLATE_SUCCESS = 3;

    private int translateStatus = -1;
    private String translateResult;
    private String source;
    private boolean isFeedBack;
    private boolean isGood;
    private String translateLang;


    /**
     * Returns null for a null or empty string; otherwise fastjson builds the instance through its
     * setters.
     */
    public static TranslateMsgModel obtainTranslateMsg(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        // Keys that are absent in the JSON leave their defaults, so a missing translateStatus
        // stays -1.
        return JSON.parseObject(jsonData, TranslateMsgModel.class);
    }


    /**
     * Returns null for a null model; otherwise it writes exactly six keys, each taken from its
     * getter.
     */
    public static String serialTranslateMsg(TranslateMsgModel msgModel) {
        if (msgModel == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        jo.put("translateStatus", msgModel.getTranslateStatus());
        jo.put("translateResult", msgModel.getTranslateResult());
        jo.put("source", msgModel.getSource());
        // The booleans are written under the keys "isFeedBack" and "isGood" exactly as spelled
        // here.
        jo.put("isFeedBack", msgModel.isFeedBack());
        jo.put("isGood", msgModel.isGood());
        jo.put("translateLang", msgModel.getTranslateLang());
        return jo.toJSONString();
    }


    public String getSource() {
        return source;
    }

    public String getTranslateLang() {
        return translateLang;
    }

    public String getTranslateResult() {
        return translateResult;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public boolean isFeedBack() {
        return isFeedBack;
    }

    public boolean isGood() {
        return isGood;
    }

    public void setFeedBack(boolean feedBack) {
        isFeedBack = feedBack;
    }

    public void setGood(boolean good) {
        isGood = good;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTranslateLang(String translateLang) {
        this.translateLang = translateLang;
    }

    public void setTranslateResult(String translateResult) {
        this.translateResult = translateResult;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }
}
