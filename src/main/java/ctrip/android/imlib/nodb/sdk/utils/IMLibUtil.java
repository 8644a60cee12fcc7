/*
 * Small helpers for IM IDs, server acknowledgements and message times.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;

import org.json.JSONObject;

public class IMLibUtil {

    public static boolean effectiveID(String userID) {
        // False for null, "" and the "-1" placeholder from Constants.
        return !TextUtils.isEmpty(userID) && !Constants.DEFAULT_ID.equalsIgnoreCase(userID);
    }

    private static final String SUCCESS = "Success";

    public static boolean isSoaAckSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Either key casing is accepted; if both are absent, responseStatus is null, the NPE
            // is caught and false results, as for malformed JSON or a missing Ack.
            // {"ResponseStatus":{"Ack":"success"}} gives true.
            JSONObject responseStatus = json.optJSONObject("ResponseStatus");
            if (responseStatus == null) {
                responseStatus = json.optJSONObject("responseStatus");
            }
            String ack = responseStatus.getString("Ack");
            return SUCCESS.equalsIgnoreCase(ack);
        } catch (Exception e) {
            return false;
        }
    }

    public static long messageTimeStamp(IMMessage message) {
        if (message == null) {
            return -1;
        }
        // Received time for incoming messages, sent time for outgoing, -1 for null or any other
        // direction.
        if (message.getMessageDirection() == MessageDirection.RECEIVE) {
            return message.getReceivedTime();
        } else if (message.getMessageDirection() == MessageDirection.SEND) {
            return message.getSentTime();
        } else {
            return -1;
        }
    }

    public static boolean noNeedInsertCov(String covId) {
        return false;
    }
}
