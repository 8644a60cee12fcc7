/*
 * Process-wide static holders for two callback strings and for the URLs of the currently visible
 * hybrid and CRN views, plus a builder that wraps a JSON result in a JavaScript call. The fields
 * are plain statics reached through getters and setters, so for every caller the last write wins.
 */
package ctrip.android.view.h5.util;

import android.util.Base64;

import ctrip.android.pkg.PackageCacheManager;

import org.json.JSONObject;

public class H5Global
{
	public static String h5CallbackOnReceiveData = "";
	public static String h5WebViewCallbackString = "";
	
    private static String globalVisiableHybridViewURL = null;
	
	private static String globalVisiableCRNViewURL;

	
	/**
	 * The JSON text is Base64-encoded with NO_WRAP, so no newline or quote can break the
	 * double-quoted JS string literal. The try/catch stops the page from throwing if
	 * __bridge_callback is undefined. A null object gives "".
	 */
	public static String makeBridgeCallbackJSString(JSONObject jo) {
		String str = "";
		if (jo == null) {
			return str;
		} else {
			String jsonStr = jo.toString();
			byte[] buffer = jsonStr.getBytes();
			String base64String = Base64.encodeToString(buffer, Base64.NO_WRAP);
			str = "try{ __bridge_callback(\"" + base64String + "\");} catch(e){;}";
		}
		return str;
	}
	
	public static void doHybridPackageOptIfNeed(){
		PackageCacheManager.removeOldPackageDataIfNeed();
	}
	
	public static void setH5CallbackOnReceiveData(String callbackFunctionName){
		h5CallbackOnReceiveData = callbackFunctionName;
	}
	
	public static void setH5WebViewCallbackString(String string){
		h5WebViewCallbackString = string;
	}
	
	public static String getH5CallbackOnReceiveData(){
		return h5CallbackOnReceiveData;
	}
	
	public static String getH5WebViewCallbackString(){
		return h5WebViewCallbackString;
	}
	
    public static void setGlobalVisiableHybridViewURL(String URLStr)
    {
    	globalVisiableHybridViewURL = URLStr;
    }

    public static String getGlobalVisiableHybridViewURL()
    {
    	return globalVisiableHybridViewURL;
    }
	
	
	public static void setGlobalVisiableCRNViewURL(String CRNURLStr)
    {
		globalVisiableCRNViewURL = CRNURLStr;
    }

    public static String getGlobalVisiableCRNViewURL()
    {
    	return globalVisiableCRNViewURL;
    }
}
