/*
 * Stores a list of flags as a JSON array in shared preferences, one list per business name and
 * user id; each flag pairs a message type id with the last message id and post time. getCachedKey
 * builds the preference key, and getCachedRequestFlag and getCachedRequestFlagJson read and parse
 * it. saveRequestFlag and deleteRequestFlag read the list, change it and write the whole list
 * back. Flags match on TypeID alone through equals, so saving a flag for a known type replaces the
 * stored entry rather than adding another.
 */
package ctrip.business.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.sp.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson reads and writes the public field names through the no-argument constructors, so
 * renaming a field changes the stored JSON keys.
 */
@ProguardKeep
public class RequestFlag {

    public long TypeID;
    public LastMsg LastMessage;

    public RequestFlag(long typeId, String msgId, long postTime) {
        this.TypeID = typeId;
        this.LastMessage = new LastMsg(msgId, postTime);
    }

    /**
     * Does nothing when the cache is empty, cannot be parsed, or holds no flag with this type id.
     */
    public static void deleteRequestFlag(String businessName, long typeId, String userId) {
        List<RequestFlag> flagList = getCachedRequestFlag(businessName, userId);
        if (flagList == null || flagList.size() <= 0)
            return;
        for (RequestFlag requestFlag : flagList) {
            if (requestFlag != null && requestFlag.TypeID == typeId) {
                // The removal inside the for-each is followed at once by return, so the iterator
                // never advances after the change and only the first match is removed.
                flagList.remove(requestFlag);
                // 只有实际删除了条目时才写回缓存
                String json = flagList != null ? JSON.toJSONString(flagList) : "";
                Context context = FoundationContextHolder.getApplication();
                SharedPreferenceUtil.put(context, getCachedKey(businessName, userId), json);
                return;
            }
        }
    }

    /**
     * Example: business "train" and user "u1" give the key "trainmessage_request_flags_u1"; a null
     * user id becomes the text "null" in the key.
     */
    private static String getCachedKey(String businessType, String userId) {
        return businessType + "message_request_flags_" + userId;
    }

    public static List<RequestFlag> getCachedRequestFlag(String businessType, String userId) {
        List<RequestFlag> requestFlags = null;
        Context context = FoundationContextHolder.getApplication();
        // An empty stored string means nothing is cached and yields null, not an empty list.
        String json = String.valueOf(SharedPreferenceUtil.get(context,getCachedKey(businessType, userId),""));
        if (!TextUtils.isEmpty(json)) {
            try {
                requestFlags = JSON.parseArray(json, RequestFlag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestFlags;
    }

    public static JSONArray getCachedRequestFlagJson(String businessType, String userId) {
        JSONArray requestJFlags = null;
        Context context = FoundationContextHolder.getApplication();
        String json = String.valueOf(SharedPreferenceUtil.get(context,getCachedKey(businessType, userId),""));
        if (!TextUtils.isEmpty(json)) {
            // Unlike getCachedRequestFlag, a parse failure here is not caught and reaches the
            // caller.
            requestJFlags = JSON.parseArray(json);
        }
        return requestJFlags;
    }

    public static void saveRequestFlag(String businessType, RequestFlag itemFlag, String userId) {
        if (itemFlag == null)
            return;
        try {
            List<RequestFlag> flagList = getCachedRequestFlag(businessType, userId);
            // A missing cache, or one that cannot be parsed, starts a new list, so the stored
            // value is replaced by a list holding just this flag.
            flagList = (flagList == null ? new ArrayList<RequestFlag>() : flagList);
            int objPosition;
            if (flagList != null) {
                // indexOf uses equals, which compares TypeID only, so an existing flag of the same
                // type is overwritten in place and keeps its position.
                objPosition = flagList.indexOf(itemFlag);
                if (objPosition >= 0) {
                    flagList.set(objPosition, itemFlag);
                } else {
                    flagList.add(itemFlag);
                }
            }

            String json = flagList != null ? JSON.toJSONString(flagList) : "";
            Context context = FoundationContextHolder.getApplication();
            SharedPreferenceUtil.put(context,getCachedKey(businessType, userId),json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Any other argument falls back to identity comparison, which is false for an object that
        // is not a RequestFlag.
        if (obj != null && obj instanceof RequestFlag) {
            return ((RequestFlag) obj).TypeID == this.TypeID;
        }
        return super.equals(obj);
    }

    public RequestFlag() {
    }

    @ProguardKeep
    public static class LastMsg {

        public String MsgID;
        public long PostTime;

        public LastMsg(String msgId, long postTime) {
            this.MsgID = msgId;
            this.PostTime = postTime;
        }

        public LastMsg() {
        }
    }
}
