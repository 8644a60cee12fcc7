/*
 * Exposes key-value storage to web pages through three JavaScript-callable methods that share one
 * pattern. Each parses the command URL with H5URLCommand and reads the "key" and "domain"
 * arguments, plus "value" for save. It then calls the matching CTStorage get, set or remove.
 * Finally it posts the callback onto mHandler, so callBackToH5 runs on that handler's thread. A
 * missing argument dictionary ends the call silently, with no callback.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供key-value存储功能
 */
public class H5StoragePlugin extends H5Plugin{
	public String TAG = "Storage_a";
	
	/**
	 * get : key "" / default ""
	 * @param url
	 */
	@JavascriptInterface	
	public void get(String url)
	{	
		final H5URLCommand cmd=new H5URLCommand(url);
		JSONObject args = cmd.getArgumentsDict();
		if(null != args){
			String key = args.optString("key");
			String domain = args.optString("domain");
			// A missing "key" or "domain" arrives as an empty string from optString, and a storage
			// miss yields the "" default, so the page then receives {"value":""}.
			String value = CTStorage.getInstance().get(domain, key, "");
			final JSONObject dict = new JSONObject();
			try {
				dict.put("value", value);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBackToH5(cmd.getCallbackTagName(), dict);
					}
				});
			} catch (JSONException e) {
				LogUtil.e("error when get KeyValue", e);
			}
		}
	}
	
	/**
	 * save : key / value "" / default ""
	 * @param url
	 */
	@JavascriptInterface	
	public void save(String url)
	{
		final H5URLCommand cmd=new H5URLCommand(url);
		JSONObject args = cmd.getArgumentsDict();
		if(null != args){
			String key = args.optString("key");
			String value = args.optString("value");
			String domain = args.optString("domain");
			CTStorage.getInstance().set(domain, key, value, -1L);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null payload is sent, so the page learns only that the call has finished.
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			});
		}
	}
	
	/**
	 * delete : key / default ""
	 * @param url
	 */
	@JavascriptInterface	
	public void delete(String url)
	{
		final H5URLCommand cmd=new H5URLCommand(url);
		JSONObject args = cmd.getArgumentsDict();
		if(null != args){
			String key = args.optString("key");
			String domain = args.optString("domain");
			CTStorage.getInstance().remove(domain, key);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			});
		}
	}
}
