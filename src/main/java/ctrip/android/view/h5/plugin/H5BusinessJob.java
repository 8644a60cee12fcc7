/*
 * Gathers account, client, network, location and telephony details into a string map, with a JSON
 * copy for callers, and provides an abstract base for business jobs that report through
 * BusinessResultListener with an eBusinessResultCode. The activity-taking doBusinessJob stores the
 * activity and then delegates with a null fragment. Overrides of the fragment-taking doBusinessJob
 * must call super, as CallSuper requires, so that mUseActivity is resolved before the subclass
 * uses it.
 */
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.HybridConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class H5BusinessJob {

	public enum eBusinessResultCode {
		BusinessResultCode_Sucess, BusinessResultCode_Faild,// 业务错误
		BusinessResultCode_BusinessCode_Not_Exist// businessCode在结果回调之前不存在
	}

	public interface BusinessResultListener {

		public void businessResult(eBusinessResultCode code, JSONObject resultDict, String businessCode);
	}

	/**
	 * Copies every map entry into a new JSONObject. An exception leaves the object partly filled,
	 * and it is still returned instead of the exception being thrown.
	 */
	public static JSONObject getDeviceInfo() {
		JSONObject deviceInfoJson = new JSONObject();
		try {
			Map<String, String> deviceInfomap = getDeviceInfoMap();
			Iterator<String> iterator = deviceInfomap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				deviceInfoJson.put(key, deviceInfomap.get(key));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceInfoJson;
	}

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public static Map<String, String> getDeviceInfoMap() {
        // The whole collection runs inside one try block. An exception at any step, such as a null
        // business config or a null telephony manager, returns only the keys put before it.
        Map<String, String> infoMap = new HashMap<>();
        try {
            String areaCode = "";
            String baseStation = "";

            // 帐号
            infoMap.put("account", StringUtil.getUnNullString(HybridConfig.getHybridBusinessConfig().getUserId()));

            // 客户端ID
            infoMap.put("clientID", StringUtil.getUnNullString(ClientID.getClientID()));

            // 端口
            infoMap.put("port", "");

            // IP
            infoMap.put("IP", "");

            // WLAN MAC地址
            infoMap.put("mac", StringUtil.getUnNullString(DeviceUtil.getMacAddress()));

            // 纬度，经度
            CTCoordinate2D coor = CTLocationUtil.getCachedCoordinate();
            // The coordinates come from the location cache, turned into text by string
            // concatenation. Both values are "" when nothing is cached.
            infoMap.put("latitude", coor != null ? StringUtil.getUnNullString(coor.latitude + "") : "");
            infoMap.put("longitude", coor != null ? StringUtil.getUnNullString(coor.longitude + "") : "");

            // 地区编码，基站ID
            TelephonyManager manager = (TelephonyManager) FoundationContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Both values stay "" unless the location is GSM or CDMA. GSM gives the LAC and the
            // cell id; CDMA gives the network id and the base station id. Example: a GSM LAC of
            // 4660 is stored as "4660".
            CellLocation loc = manager.getCellLocation();
            if (loc != null) {
                if (loc instanceof GsmCellLocation) {
                    GsmCellLocation gsmloc = (GsmCellLocation) loc;
                    areaCode = Integer.toString(gsmloc.getLac());
                    baseStation = Integer.toString(gsmloc.getCid());
                } else if (loc instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaloc = (CdmaCellLocation) loc;
                    baseStation = Integer.toString(cdmaloc.getBaseStationId());
                    areaCode = Integer.toString(cdmaloc.getNetworkId());
                }
            }
            infoMap.put("areaCode", areaCode);
            infoMap.put("baseStation", baseStation);
            // WLAN MAC地址
            infoMap.put("wifiMac", "");
            // 设备类型
            infoMap.put("OS", "安卓");
            //IMEI
            String imei = DeviceUtil.getTelePhoneIMEI();
            // The IMEI key is added only when the value is non-empty, so callers cannot assume it
            // is present.
            if (!StringUtil.emptyOrNull(imei)) {
                infoMap.put("IMEI", imei);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoMap;
    }

	/**
	 * Kept between calls on the same job instance and set by either doBusinessJob overload.
	 */
	protected Activity mUseActivity;

	public H5BusinessJob() {
		super();
	}

	public void doBusinessJob(Activity useActivity, String businessCode, JSONObject jsonObject, BusinessResultListener businessResultListener){
		mUseActivity = useActivity;
		doBusinessJob(businessCode, null,jsonObject,businessResultListener);
	}

	@CallSuper
	public void doBusinessJob(String businessCode, Fragment useFragment, JSONObject jsonObject, BusinessResultListener businessResultListener){
		// A fragment's activity always takes precedence, even when getActivity returns null for a
		// detached fragment. Without a fragment, an activity already stored is kept, and the
		// config's current activity is used only when none is stored. Example: the activity
		// overload stores A and passes a null fragment, so A remains.
		if(useFragment != null){
			mUseActivity = useFragment.getActivity();
		}else if(mUseActivity == null && HybridConfig.getHybridBusinessConfig() != null){
			mUseActivity = HybridConfig.getHybridBusinessConfig().getCurrentActivity();
		}
	}

}
