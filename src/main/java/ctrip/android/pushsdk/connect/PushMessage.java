/*
 * Pushed message (service 6) parsed from JSON. "acid", "mid", "expired" and "body" are required
 * and throw JSONException when absent, while "title" and "ext" stay null if missing.
 */
package ctrip.android.pushsdk.connect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息。
 */
class PushMessage extends BasePackage {

	String acid;

	String mid;

	String expired;

	String title;

	String body;

	String extension;

	PushMessage(JSONObject json) throws JSONException {
		super(SERVICE_PUSH_MSG);
		acid = json.getString("acid");
		mid = json.getString("mid");
		expired = json.getString("expired");
		body = json.getString("body");
		if (json.has("title")) {
			title = json.getString(ProtocolHandler.KEY_TITLE);
		}
		if (json.has("ext")) {
			extension = json.getString(ProtocolHandler.KEY_EXTENSION);
		}
	}

}
