/*
 * Three bridge methods take a JSON argument string from the page: each logs the raw command,
 * parses it with H5URLCommand, builds a result object and sends it to the command's callback tag.
 * Strings become bytes with the platform default charset.
 */
package ctrip.android.view.h5v2.plugin;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's hashing and encoding calls (MD5, Base64, the app's own encoding), for the v2 container.
 */
public class H5EncryptPlugin extends H5Plugin {

	public String TAG = "Encrypt_a";

	public H5EncryptPlugin() {
	}

	
	@JavascriptInterface
	public void md5Hash(final String command) {
		
		writeLog(command);

		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject params = cmd.getArgumentsDict();
		JSONObject jsonObject =  new JSONObject();
		// When the arguments fail to parse, md5Hash sends no callback at all.
		if (params != null) {
			String inString = params.optString("inString", "");
			String outString = StringUtil.getMD5(inString.getBytes());
			
			try {
				jsonObject.put("inString", inString);
				jsonObject.put("outString", outString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackToH5(cmd.getCallbackTagName(), jsonObject);
		}
		
	}
	
	@JavascriptInterface
	public void base64Encode(final String command) {
		
		writeLog(command);

		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject params = cmd.getArgumentsDict();
		JSONObject jsonObject =  new JSONObject();
		if (params != null) {
			try{
				// The input key is "toIncodeString", but the result echoes it under "inString";
				// NO_WRAP keeps the Base64 output on one line.
				String inString = params.optString("toIncodeString", "");
				String outString = Base64.encodeToString(inString.getBytes(), Base64.NO_WRAP);
				
				try {
					jsonObject.put("inString", inString);
					jsonObject.put("encodedString", outString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Unlike md5Hash, the callback runs even without arguments, and then carries an empty
		// object.
		callBackToH5(cmd.getCallbackTagName(), jsonObject);
		
	}
	
	@JavascriptInterface
	public void ctripEncrypt(final String command) {
		
		writeLog(command);

		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject params = cmd.getArgumentsDict();
		JSONObject jsonObject =  new JSONObject();
		if (params != null) {
			String inString = params.optString("inString", "");
			int encType =  params.optInt("encType", 0);
			
			try {
				jsonObject.put("encType", encType);
				jsonObject.put("inString", inString);
				// Type 1 encodes with EncodeUtil and then Base64; type 2 reverses that and reads
				// the bytes as UTF-8; any other type, including the default 0, returns only
				// encType and inString.
				if(encType == 1){
					String afterEncode = Base64.encodeToString(EncodeUtil.Encode(inString.getBytes()), Base64.NO_WRAP);
					jsonObject.put("outString", afterEncode);
				}else if(encType == 2){
					byte[] decodeStr = EncodeUtil.Decode(Base64.decode(inString, Base64.NO_WRAP));
					jsonObject.put("outString", new String(decodeStr,"utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			callBackToH5(cmd.getCallbackTagName(), jsonObject);
		}
		
	}
}
