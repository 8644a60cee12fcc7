/*
 * Bridges JavaScript calls from an H5 web view to native features: a wheel picker, a date picker,
 * a contact chooser, device info, mobile config and AB test lookups, UBT logging and pluggable
 * business jobs. Each @JavascriptInterface method parses its url into an H5URLCommand and reads
 * the arguments dict. Most then post the work to mHandler and answer through callBackToH5 with the
 * command's callback tag, a null or prefixed error string, and a data payload. init registers the
 * plugin as the web view's business event listener, so a contact result arrives later through
 * callbackAddressToHybrid, using the tag that chooseContactFromAddressbook saved. Business job
 * results come back through a listener and are posted to mHandler again before the answer goes
 * out.
 */
package ctrip.android.view.h5v2.plugin;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.CTPermissionHelper.CTPermissionCallback;
import ctrip.android.basebusiness.permission.CTPermissionHelper.PermissionResult;
import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog.OnDateChangedListener;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.android.basecupui.dialog.IBaseDialogInterface.IbuttonOnClickListener;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5BusinessJob.BusinessResultListener;
import ctrip.android.view.h5.plugin.H5BusinessJob.eBusinessResultCode;
import ctrip.android.view.h5.util.ContactPermissionUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5BusinessEventListener;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only per-instance state is the saved contact callback tag and the picker debounce timestamp.
 */
public class H5BusinessPluginBase extends H5Plugin implements H5BusinessEventListener{
	/**
	 * Holds the callback tag of the latest chooseContactFromAddressbook call and stays null until
	 * that first call; a newer call overwrites it, so only the latest request gets the contact
	 * result.
	 */
	private String chooseContactFromAddressbookCallbackName = null;
	/**
	 * Starts at 0, so the first showPickerView call always passes the 500 ms check, because the
	 * current time minus 0 is far larger.
	 */
	private long mPickerLastTime = 0;
	
	@Override
	public void init(H5WebView webview) {
		// Lets the web view hand business events, such as the chosen contact URI, back to this
		// plugin.
		webview.setBusinessEventListener(this);
	}
	
	@JavascriptInterface
	public void showPickerView(final String url) {
		// ignore repeated calls within 500 ms
		if (System.currentTimeMillis() - mPickerLastTime < 500) {
			return;
		}
		// Only accepted calls move the timestamp. With calls at t=1000, 1300 and 1600, the second
		// is dropped (300 < 500), and the third passes because it is measured from 1000 (600 ≥
		// 500).
		mPickerLastTime = System.currentTimeMillis();
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		final JSONObject argsDict = cmd.getArgumentsDict();
		// Without an arguments dict, the call ends here without posting any work or answering.
		if (argsDict != null) {
			final JSONObject rawDataDic = argsDict.optJSONObject("rawDataDic");
			final JSONObject sortDataDic = argsDict.optJSONObject("sortDataDic");
			// All dialog and view work happens inside the runnable posted to mHandler.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// sortDataDic may be null and is passed on as it is; only a missing rawDataDic
					// stops early, answering with null data.
					if(rawDataDic == null){
						callBackToH5(cmd.getCallbackTagName(), null);
						return;
					}
					try {
						View pickerView;
						WindowManager.LayoutParams lp;
						final Dialog dlg = new Dialog(h5Activity,R.style.WheelPickerDialogStyle);
						
						final CombWheelPickerView pickerV = (CombWheelPickerView) View.inflate(h5Activity, R.layout.common_wheel_picker_layout, null);
						pickerV.setMinimumWidth(2000);
						pickerV.setWheelDataJSON(rawDataDic, sortDataDic);
						// Both outcomes answer the same callback tag and then dismiss the dialog:
						// success sends the map of selected elements and cancel sends null.
						pickerV.setOnWheelPickerCallback(new OnWheelPickerCallback() {
							
							@Override
							public void onWheelPickerSuccess(Map<String, String> dataElements) {
								callBackToH5(cmd.getCallbackTagName(), dataElements);
								dlg.dismiss();
							}
							
							@Override
							public void onWheelPickerCancel() {
								callBackToH5(cmd.getCallbackTagName(), null);
								dlg.dismiss();
							}
						});
						pickerV.updatePickerView();
						pickerView = pickerV;
						// The attributes object is changed in place and handed back through
						// onWindowAttributesChanged, so the bottom gravity and offsets are applied
						// before the content is set and shown.
						lp = dlg.getWindow().getAttributes();
						lp.x = 0;
						lp.y = -1000;
						lp.gravity = Gravity.BOTTOM;
						dlg.onWindowAttributesChanged(lp);
						dlg.setCanceledOnTouchOutside(true);
						dlg.setCancelable(true);
						dlg.setContentView(pickerView,
								new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
						dlg.show();
					} catch (Throwable e) {
						callBackToH5(cmd.getCallbackTagName(), null);
						LogUtil.e("H5BusinessPlugin hybrid WheelViewPicker exception broke: " + e.getMessage());
					}
				}
			});
		}
	
	}
	
	@JavascriptInterface
	public void checkAppPackageInfo(final String url) {
		writeLog(url);
		H5URLCommand cmd = new H5URLCommand(url);

		// Answers right away with null data; the arguments are not read.
		callBackToH5(cmd.getCallbackTagName(), null);
	}
	
	@JavascriptInterface
	public void selectDate(String url) {
		final H5URLCommand cmd = new H5URLCommand(url);
		final JSONObject arguments = cmd.getArgumentsDict();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Each argument is read in its own try, so one missing or malformed field falls
				// back to its default without touching the others. A null arguments dict throws
				// NullPointerException inside every try, which leaves all four defaults in place.
				int minDisplayYear = 0;
				try {
					String tempYear = arguments.getString("minDisplayYear");
					minDisplayYear = Integer.parseInt(tempYear);
				} catch (Exception e) {
					minDisplayYear = 0;
					e.printStackTrace();
				}

				int maxDisplayYear = 0;
				try {
					String tempYear = arguments.getString("maxDisplayYear");
					maxDisplayYear = Integer.parseInt(tempYear);
				} catch (Exception e) {
					maxDisplayYear = 0;
					e.printStackTrace();
				}

				long date = -1;
				try {
					date = arguments.getLong("date");
				} catch (Exception e) {
					date = -1;
					e.printStackTrace();
				}

				String title = "";
				try {
					title = arguments.getString("title");
				} catch (Exception e) {
					title = "";
					e.printStackTrace();
				}

				Calendar minDate = Calendar.getInstance();
				// With the default minDisplayYear of 0, minDate keeps today's month, day and time
				// of day but gets year 0.
				minDate.set(Calendar.YEAR, minDisplayYear);
				Calendar maxDate = Calendar.getInstance();
				// maxDate stays at the current moment unless maxDisplayYear is positive and above
				// minDisplayYear. For example, min 1950 and max 2030 sets the year to 2030, while
				// max 1940 leaves maxDate at now.
				if (maxDisplayYear > minDisplayYear && maxDisplayYear > 0) {
					maxDate.set(Calendar.YEAR, maxDisplayYear);
				}

				Calendar defaultDate = Calendar.getInstance();
				// date is epoch milliseconds, and -1 marks it as missing, in which case the picker
				// opens on the current moment.
				if (date != -1) {
					defaultDate.setTimeInMillis(date);
				} 
				
				CtripWheelDatePickDialog pickDialog = new CtripWheelDatePickDialog(h5Activity, defaultDate,
						minDate, maxDate, new OnDateChangedListener() {

							@Override
							public void birthDateChanged(int year, int month, int day) {
								Calendar ca = Calendar.getInstance();
								// The listener's month is 1-based while Calendar months are
								// 0-based, so month 3 becomes index 2. The time of day is kept
								// from now, and multiplying by 1.0 sends the milliseconds as a
								// double.
								ca.set(year, month - 1, day);
								callBackToH5(cmd.getCallbackTagName(), ca.getTimeInMillis() * 1.0);
							}
						});
				pickDialog.setTitle(title);
				pickDialog.show();

			}
		});
	}

	@JavascriptInterface
	public void preloadCRNInstanceForBusiness(String url) {
		H5URLCommand command = new H5URLCommand(url);
		final JSONObject arguments = command.getArgumentsDict();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing crnUrl throws and is caught below. isShared defaults to false,
					// only URLs accepted by CRNURL.isCRNURL are preloaded, and H5 gets no answer
					// in any case.
					String crnUrl = arguments.getString("crnUrl");
					boolean isShared = arguments.optBoolean("isShared", false);
					if(CRNURL.isCRNURL(crnUrl)){
						CRNURL crn = new CRNURL(crnUrl);
						CRNInstanceManager.preloadReactInstanceBusiness(crn, isShared);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	@JavascriptInterface
	public void chooseContactFromAddressbook(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		// The tag is stored before the permission dialog opens, because the contact arrives later
		// through callbackAddressToHybrid rather than in this call.
		chooseContactFromAddressbookCallbackName = cmd.getCallbackTagName();
		// When h5Activity is null, no dialog is shown and nothing answers the page.
		if(h5Activity != null){
			
			// The first listener continues to readContact; the second answers "No Permissions"
			// with null data on the request's own tag.
			ContactPermissionUtil.showPermissionDialog(h5Activity,
					new IbuttonOnClickListener() {
			
						@Override
						public void onClick() {
							readContact();
						}
					},
			
					new IbuttonOnClickListener() {
			
						@Override
						public void onClick() {
							callBackToH5(cmd.getCallbackTagName(), "No Permissions", null);
						}
					});
		}
	}
	
	@Override
	public void readContact(){
		
	}

	@Override
	public void callbackAddressToHybrid(Uri uri) {
		// Both branches answer the tag saved by the most recent chooseContactFromAddressbook call:
		// a null uri sends null data, otherwise the contact is wrapped as JSON.
		if (uri == null) {
			callBackToH5(chooseContactFromAddressbookCallbackName, null);
		} else {
			callBackToH5(chooseContactFromAddressbookCallbackName, wrapContactJson(
					h5Activity, uri));
		}
	}
	/**
	 * Builds {"name": username, "phoneList": [{"电话": tel}]} from the map that ContactsUtil
	 * returns, holding one number. With org.json, a null name or tel leaves that key out. On
	 * JSONException, whatever was built so far is returned.
	 */
	public static JSONObject wrapContactJson(Context mContext, Uri phoneNumberUri) {
		JSONObject json = new JSONObject();
		try {
			Map<String, String> map = ContactsUtil.getConstactNameAndNum(
					mContext, phoneNumberUri);
			json.putOpt("name", map.get("username"));
			String tel = map.get("tel");
			JSONArray phoneNumberJSONArray = new JSONArray();
			JSONObject telJsonObject = new JSONObject();
			// 号码不区分类型，统一以“电话”为键
			telJsonObject.put("电话", tel);
			phoneNumberJSONArray.put(telJsonObject);
			json.put("phoneList", phoneNumberJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON Exception");
		}
		LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON :" + json.toString());
		return json;
	}
	
	/**
	 * Every value is stored as its toString text, so nested objects become JSON text and numbers
	 * become decimal strings. Null input returns null, and a JSONException ends the loop while
	 * keeping the keys already copied.
	 */
	private HashMap<String, Object> hashMapFromJSONObject(JSONObject jsonOBJ) {
		if (jsonOBJ == null) {
			return null;
		}
		HashMap<String, Object> tagStringMap = new HashMap<String, Object>();
		if (jsonOBJ != null) {
			Iterator<String> keysIt = jsonOBJ.keys();
			if (keysIt != null) {
				try {
					while (keysIt.hasNext()) {
						String key = keysIt.next();
						Object obj = jsonOBJ.get(key);
						tagStringMap.put(key, obj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return tagStringMap;
	}
	
	@JavascriptInterface
	public void sendUBTLog(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				if (argumentsDic != null) {
					final JSONObject tagsObj = argumentsDic.optJSONObject("tags");
					HashMap<String, Object> tags = hashMapFromJSONObject(tagsObj);
					// Answers with null data once the arguments are read; without an arguments
					// dict, nothing is sent.
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}

	@JavascriptInterface
	public void doBusinessJob(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				if (argumentsDic != null) {
					// Missing fields default to type 0, and to empty strings for the code and
					// sequenceId.
					final int bussinessType = argumentsDic.optInt("businessType", 0);
					final String bussinessCode = argumentsDic.optString("businessCode", "");
					final String sequenceId = argumentsDic.optString("sequenceId", "");
					JSONObject jsonParamObj = argumentsDic.optJSONObject("jsonParam");
					H5BusinessJob businessJob = null;
					// A job is looked up only when jsonParam is a JSON object; otherwise
					// businessJob stays null and the page gets the -201 error.
					if (jsonParamObj != null) {
						businessJob = HybridConfigV2.getHybridBusinessConfig().getBusinessJob(bussinessType);
					}
					if (businessJob != null) {
						try {
							// h5Fragment is used when present, and mfragment otherwise.
							businessJob.doBusinessJob(bussinessCode, h5Fragment != null ? h5Fragment : mfragment, jsonParamObj,
									new BusinessResultListener() {
										
										@Override
										public void businessResult(eBusinessResultCode businessCode, JSONObject dataJSONDic, String error) {
											// The result always goes through
											// callbackBusinessResultToH5, which posts the final
											// answer to mHandler whatever thread calls this
											// listener.
											callbackBusinessResultToH5(sequenceId, cmd.getCallbackTagName(), businessCode, dataJSONDic, error);
										}
									});
						} catch (Exception e) {
						}
					} else {
						callBackToH5(cmd.getCallbackTagName(), "(-201) businessType不支持", null);
					}
				}
			}
		});
	}
	
	private void callbackBusinessResultToH5(final String seqenceId, final String callbackTag, eBusinessResultCode businessCode, JSONObject dataJSONDic, String error) {
		// With an empty or null tag, no answer is built or sent.
		if (StringUtil.emptyOrNull(callbackTag)) {
			return ;
		}
		JSONObject dataJSON = dataJSONDic;
		// When a data object is supplied, it is changed in place: sequenceId from the request is
		// added to it, so every answer echoes it back.
		if (dataJSON == null) {
			dataJSON = new JSONObject();
		}
		try {
			dataJSON.put("sequenceId", seqenceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An explicit error string wins, prefixed with -204. Otherwise any non-success code is
		// mapped to text: Faild gives "(-203) 业务处理失败", and a null code gives "", which is sent as
		// an empty, non-null error. Success sends a null error.
		if (!StringUtil.emptyOrNull(error)) {
			callbackToH5InMainThread(callbackTag, "(-204)"+error, dataJSON);
		} else {
			if (businessCode != eBusinessResultCode.BusinessResultCode_Sucess) {
				callbackToH5InMainThread(callbackTag, getBusinessResultCodeDesc(businessCode), dataJSON);
			} else {
				callbackToH5InMainThread(callbackTag, null, dataJSON);
			}
		}
	}
	
	private void callbackToH5InMainThread(final String callbackTag, final String error, final JSONObject dataJSON) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				callBackToH5(callbackTag, error, dataJSON);
			}
		});
	}
	
	/**
	 * Only the two failure codes have text; success, null and any other code give "".
	 */
	private String getBusinessResultCodeDesc(eBusinessResultCode businessCode) {
		String desc = "";
		if (businessCode == null) {
			return desc;
		}
		switch (businessCode) {
		case BusinessResultCode_Faild:
			desc = "(-203) 业务处理失败";
			break;
		case BusinessResultCode_BusinessCode_Not_Exist:
			desc = "(-202) businessCode不支持";
			break;
		case BusinessResultCode_Sucess:
			break;
		default:
			break;
		}
		return desc;
	}
	
	@JavascriptInterface
	public void sendUBTEvent(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				if (argumentsDic != null) {
					String eventCode = argumentsDic.optString("code", "");
					JSONObject userInfo = argumentsDic.optJSONObject("userInfo");
					// userInfo values go through as their original JSON objects, not as strings; a
					// missing userInfo becomes an empty map, and a missing code becomes "".
					UBTLogUtil.logAction(eventCode, getMapFromJson(userInfo));
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
			
		});
	}
	
	@NonNull
	private HashMap<String, Object> getMapFromJson(JSONObject userInfo) {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		if (userInfo != null) {
			Iterator<String> userInfoIt = userInfo.keys();
			if (userInfoIt != null) {
				try {
					while (userInfoIt.hasNext()) {
						String key = userInfoIt.next();
						Object obj = userInfo.get(key);
						userInfoMap.put(key, obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return userInfoMap;
	}

	@JavascriptInterface
	public void getDeviceInfo(final String url) {
		writeLog(url);
		// The command is stored in the inherited urlCommand field, and a final local copy is
		// captured by the permission callback.
		urlCommand = new H5URLCommand(url);
		
		final H5URLCommand cmd=urlCommand;
		final Map<String, String> options = new HashMap<String, String>();
		options.put("from", "H5BusinessPluginBase");
		options.put("currentUrl", getCurrentLoadUrl());
		// The dev trace is logged before the permission request, so it is recorded whatever the
		// permission outcome.
		UBTLogUtil.logDevTrace("app_h5_getDeviceInfo", options);
		CTPermissionHelper.requestPermissions(HybridConfigV2.getHybridBusinessConfig().getCurrentActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, true ,new CTPermissionCallback() {
			
			@Override
			public void onPermissionsError(String errorCode, String[] permissions,
					PermissionResult[] permissionResults) {
				
				LogUtil.e(TAG, "onPermissionsError----" + errorCode);
				
			}
			
			@Override
			public void onPermissionCallback(String[] permissions, PermissionResult[] permissionResults) {
				// Only the first entry is checked, since exactly one permission is requested;
				// anything other than a granted READ_PHONE_STATE answers "No Permissions".
				if (permissions != null 
						&& permissions.length > 0 
						&& permissionResults != null
						&& permissionResults.length > 0
						&& Manifest.permission.READ_PHONE_STATE.equals(permissions[0])
						&& permissionResults[0].grantResult == PackageManager.PERMISSION_GRANTED) {
					getDeviceInfoByFragment(cmd);
				}else{
					callBackToH5(cmd.getCallbackTagName(), "No Permissions", null);
				}
				
			}
		});
		
	}
		
	@Override
	public void getDeviceInfoByFragment(H5URLCommand cmd) {
		// Answers the command's tag with the data from H5BusinessJob.getDeviceInfo.
		callBackToH5(cmd.getCallbackTagName(), H5BusinessJob.getDeviceInfo());
	}
	

	@JavascriptInterface
	public void sendUBTTrace(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				if (argumentsDic != null) {
					final JSONObject tagsObj = argumentsDic.optJSONObject("tags");
					// traceName defaults to ""; tags are turned into strings, and missing tags
					// pass a null map.
					String tranceName = argumentsDic.optString("traceName", "");
					UBTLogUtil.logTrace(tranceName, hashMapFromJSONObject(tagsObj));
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}
	@JavascriptInterface
	public void sendUBTMetrics(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				if (argumentsDic != null) {
					final JSONObject tagsObj = argumentsDic.optJSONObject("tags");
					String metricsName = argumentsDic.optString("metricsName", "");
					// optDouble falls back to 0.0 when numValue is missing or cannot be read as a
					// number; a string such as "12.5" is read as 12.5.
					double numvalue = argumentsDic.optDouble("numValue", 0.0);
					HashMap<String, Object> tags = hashMapFromJSONObject(tagsObj);
					UBTLogUtil.logMetric(metricsName, numvalue, tags);
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
		
	}

	@JavascriptInterface
	public void getMobileConfig(final String url) {
		final H5URLCommand cmd = new H5URLCommand(url);
		final JSONObject arguments = cmd.getArgumentsDict();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String category = null;
				try {
					// A null arguments dict or a missing category is caught here and leaves
					// category null, which leads to the -404 answer.
					category = arguments.getString("category");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(StringUtil.emptyOrNull(category)) {
					callBackToH5(cmd.getCallbackTagName(), "(-404)category参数为空", null);
				} else {
					CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
					HashMap<String, String> map = new HashMap<String, String>();
					// An unknown category still gets a normal answer, a map with content set to
					// null, instead of an error.
					if(model!=null) {
						map.put("content",model.configContent);
						callBackToH5(cmd.getCallbackTagName(), map);
					} else {
						map.put("content",null);
						callBackToH5(cmd.getCallbackTagName(), map);
					}
				}
			}
		});
	}

	@Override
	public void clear() {
		super.clear();
	}

	@JavascriptInterface
	public void getABTestingInfo(final String url) {
		writeLog(url);
		final H5URLCommand cmd = new H5URLCommand(url);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				JSONObject argumentsDic = cmd.getArgumentsDict();
				// Stays null when there are no arguments or no model, and the callback below
				// always runs, so the page then gets null data.
				JSONObject abResultJSON = null;
				if (argumentsDic != null) {
					String expCode = argumentsDic.optString("expCode", "");
					JSONObject statisticsMeta = argumentsDic.optJSONObject("statisticsMeta");
					HashMap<String, Object> extMap = null;
					if (statisticsMeta != null) {
						extMap = new HashMap<String, Object>();
						Iterator<String> it = statisticsMeta.keys();
						while (it.hasNext()) {
							// The trimmed key is used for both get and put, so a key with
							// surrounding spaces is found only if its trimmed form also exists;
							// otherwise get throws and that entry is skipped.
							String key = it.next().trim();
							try {
								extMap.put(key, statisticsMeta.get(key));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					CtripABTestingManager.CtripABTestResultModel abInfoModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode, extMap);
					if (abInfoModel != null) {
						abResultJSON = new JSONObject();
						try {
							// The answer uses capitalized keys, and org.json leaves out any field
							// whose value is null.
							abResultJSON.put("ExpCode", abInfoModel.expCode);
							abResultJSON.put("BeginTime", abInfoModel.beginTime);
							abResultJSON.put("EndTime", abInfoModel.endTime);
							abResultJSON.put("ExpVersion", abInfoModel.expVersion);
							abResultJSON.put("ExpDefaultVersion", abInfoModel.expDefaultVersion);
							abResultJSON.put("State", abInfoModel.state);
							abResultJSON.put("Attrs", abInfoModel.attrs);
							abResultJSON.put("ExpResult", abInfoModel.expResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				callBackToH5(cmd.getCallbackTagName(), abResultJSON);
			}
		});
	}
	
	/**
	 * Unlike hashMapFromJSONObject, optString with a "" fallback cannot throw, and every value is
	 * stored as a String; null input returns null.
	 */
	private static HashMap<String, String> JSONObjectToHashMap(JSONObject jsonOBJ) {
		if (jsonOBJ == null) {
			return null;
		}
		HashMap<String, String> tagStringMap = new HashMap<String, String>();
		
		Iterator<String> keysIt = jsonOBJ.keys();
		while (keysIt.hasNext()) {
			String key = keysIt.next();
			String value = jsonOBJ.optString(key, "");
			tagStringMap.put(key, value);
		}
		return tagStringMap;
	}

	@JavascriptInterface
	public void trackUBTJSLog(String url) {
		writeLog(url);
		H5URLCommand cmd = new H5URLCommand(url);
		JSONObject argumentsDic = cmd.getArgumentsDict();
		if (argumentsDic != null) {
			String identifier = argumentsDic.optString("code", "");
			HashMap<String,String> tags = JSONObjectToHashMap(argumentsDic.optJSONObject("tags"));
			Map<String,String> result = UBTLogPrivateUtil.trackJSLog(identifier,tags);
			// Only the "domain_lookup" code answers the page with the result map; every other code
			// is tracked without any callback.
			if("domain_lookup".equals(identifier)) {
				callBackToH5(cmd.getCallbackTagName(), result);
			}
		}
	}
	
}
