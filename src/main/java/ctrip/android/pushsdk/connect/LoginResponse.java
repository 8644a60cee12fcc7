/*
 * Login reply built from parsed JSON. "acid" is required and throws JSONException if absent, while
 * "alive", "cacheIdExpire" and "cacheBodyExpire" are optional and stay 0 when missing.
 */
package ctrip.android.pushsdk.connect;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponse extends BasePackage {

	String acid;

	int keepAliveIntelval;

	int cacheIdExpire;

	int cacheBodyExpire;

	LoginResponse(JSONObject json) throws JSONException {
		super(SERVICE_LOGIN_RESPONSE);
		acid = json.getString("acid");
		if (json.has("alive")) {
			keepAliveIntelval = json.getInt("alive");
		}
		if (json.has("cacheIdExpire")) {
			cacheIdExpire = json.getInt("cacheIdExpire");
		}
		if (json.has("cacheBodyExpire")) {
			cacheBodyExpire = json.getInt("cacheBodyExpire");
		}
	}
}
