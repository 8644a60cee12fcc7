/*
 * Converts between the push connection's JSON text and package objects. decodePackage reads a
 * UTF-8 JSON object, picks a LoginResponse, NoMessageResponse, HeartbeatResponse or PushMessage by
 * its "svc" integer, and wraps any JSON failure in ProtocolException. Each encoder starts from
 * newPushJson, which sets "ver" to 1, then adds "svc" and its fields and returns the serialized
 * string.
 */
package ctrip.android.pushsdk.connect;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Json的二进制协议。
 */
public final class ProtocolHandler {

	/**
	 * Returns null for a valid object whose svc is not 2, 3, 4 or 6. A missing svc, malformed
	 * text, or a required field missing in a subclass constructor all surface as
	 * ProtocolException.
	 */
	static BasePackage decodePackage(byte[] data) throws ProtocolException {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// The fallback decodes with the platform default charset.
			jsonStr = new String(data);
		}
		JSONObject json = null;
		BasePackage pkg = null;
		try {
			json = new JSONObject(jsonStr);
			int service = json.getInt(KEY_SERVICE);
			switch (service) {
			case BasePackage.SERVICE_LOGIN_RESPONSE:
				pkg = new LoginResponse(json);
				break;
			case BasePackage.SERVICE_NO_MESSAGE:
				pkg = new NoMessageResponse(json);
				break;
			case BasePackage.SERVICE_HEARTBEAT_RESPONSE:
				pkg = new HeartbeatResponse();
				break;
			case BasePackage.SERVICE_PUSH_MSG:
				pkg = new PushMessage(json);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProtocolException(e);
		}

		return pkg;
	}

	public static final String KEY_VERSION = "ver";

	public static final String KEY_SERVICE = "svc";

	public static final String KEY_ACID = "acid";

	public static final String KEY_MESSAGEID = "mid";

	public static final String KEY_KEEP_ALIVE = "alive";

	public static final String KEY_CACHE_ID_EXPIRE = "cacheIdExpire";

	public static final String KEY_CACHE_BODY_EXPIRE = "cacheBodyExpire";

	public static final String KEY_TITLE = "title";

	public static final String KEY_BODY = "body";

	public static final String KEY_EXTENSION = "ext";

	public static final String KEY_EXPIRED_TIME = "expired";

	/**
	 * The request uses the same svc value, 4, that decodePackage maps to HeartbeatResponse, giving
	 * {"ver":1,"svc":4}.
	 */
	static String encodeHeartBeatRequest() {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, BasePackage.SERVICE_HEARTBEAT_RESPONSE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	static String encodeLoginRequest(String acid) {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, 1);
			json.put(KEY_ACID, acid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the svc 7 message carrying the given acid and mid, for example
	 * {"ver":1,"svc":7,"acid":"a","mid":"m"}.
	 */
	static String encodePushMsgAct(String acId, String mId) {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, 7);
			json.put(KEY_ACID, acId);
			json.put(KEY_MESSAGEID, mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static JSONObject newPushJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ver", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
