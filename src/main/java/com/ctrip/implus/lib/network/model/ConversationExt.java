/*
 * Holds three token strings of a conversation. The static serialExt merges them with role and
 * order fields into one JSON string that is stored on the business conversation.
 */
package com.ctrip.implus.lib.network.model;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConversationExt {

    private String thirdPartytoken;

    private String imToken;

    private String vtoken;

    public String getImToken() {
        return imToken;
    }

    public String getThirdPartytoken() {
        return thirdPartytoken;
    }

    public String getVtoken() {
        return vtoken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public void setThirdPartytoken(String thirdPartytoken) {
        this.thirdPartytoken = thirdPartytoken;
    }

    public void setVtoken(String vtoken) {
        this.vtoken = vtoken;
    }

    // ext和currentConversationRole有任一不空，就处理
    public static String serialExt(ConversationExt ext, int cur, String role, String relationOrderId) {
        // A null token holder together with role 0 counts as nothing to store, so the result is
        // empty even when role or relationOrderId are set; serialExt(null, 0, "x", "o1") returns
        // "".
        if (ext == null && cur == 0) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject();
            if (ext != null) {
                // org.json's put removes the key when the value is null, so null tokens are left
                // out of the output.
                obj.put("thirdPartytoken", ext.getThirdPartytoken());
                obj.put("imToken", ext.getImToken());
                obj.put("vtoken", ext.getVtoken());
            }
            // 0包含于默认未赋值
            if (cur != 0) {
                obj.put("currentConversationRole", cur);
            }
            if (!TextUtils.isEmpty(role)) {
                obj.put("vendorRole", role);
            }
            if (!TextUtils.isEmpty(relationOrderId)) {
                obj.put("relationOrderId", relationOrderId);
            }
            return obj.toString();
        } catch (Exception e) {
            L.exception(e);
        }
        return "";
    }
}
