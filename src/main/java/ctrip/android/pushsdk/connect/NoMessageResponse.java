/*
 * No-message reply (service 3) holding only the required "acid" string from the JSON.
 */
package ctrip.android.pushsdk.connect;

import org.json.JSONException;
import org.json.JSONObject;

class NoMessageResponse extends BasePackage {

	String acid;

	NoMessageResponse(JSONObject json) throws JSONException {
		super(SERVICE_NO_MESSAGE);
		acid = json.getString("acid");
	}

}
