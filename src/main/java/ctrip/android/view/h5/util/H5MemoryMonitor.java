/*
 * Watches app memory for hybrid pages against a per-device threshold. initH5Monitor must run
 * first: it sets mRamThreshold from Build.MODEL and marks the monitor state NEED, but only for a
 * listed model. startMemoryProcess then schedules a Timer task. In the main process, that task
 * records memory figures as user data and broadcasts APP_LOW_MEMORY_WARNING whenever the
 * running-memory reading exceeds the threshold. stopMemoryProcess cancels the task and moves a
 * RUNNING state to STOPED.
 */
package ctrip.android.view.h5.util;

import android.content.Intent;
import android.os.Build;

import ctrip.android.view.h5.HybridConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class H5MemoryMonitor {
	
	/**
	 * Holds 700 until initH5Monitor overwrites it, possibly with 0 for an unlisted model.
	 */
	private static int mRamThreshold = 700;
	
	/**
	 * Only the most recent Timer and task are kept, and stopMemoryProcess cancels just these.
	 */
	private static Timer timer ;
	
	private static TimerTask task ;
	
	/**
	 * returns 0 for unknown devices
	 * 
	 * @param deviceModel
	 * @return
	 */
	public static int getCheckMemoryByDeviceModel(String deviceModel) {
		// The model is checked first, then the SDK level. A model in the isSamsungNote3 set gives
		// 150 on SDK 19 and 75 on SDK 23. A model handled only for SDK 19 returns 0 on any other
		// level, as does any unlisted model.
		int lowMemNotifyThreshold = 0;
		int sdkVersion = Build.VERSION.SDK_INT;
		if (isSamsungNote3(deviceModel)) {
			if (sdkVersion == 19) {
				lowMemNotifyThreshold = 150;
			} else if (sdkVersion == 21 || sdkVersion == 18) {
				lowMemNotifyThreshold = 220;
			} else {
				lowMemNotifyThreshold = 75;
			}
		} else if (isSamsungNote4(deviceModel)) {
			lowMemNotifyThreshold = 700;
		} else if (isSamsungS4(deviceModel)) {
			if (sdkVersion >= 21)
				lowMemNotifyThreshold = 300;
			else
				lowMemNotifyThreshold = 200;
		} else if (isHuaweiP7(deviceModel)) {
			lowMemNotifyThreshold = 240;
		} else if (isMi4(deviceModel)) {
			if (sdkVersion == 19) {
				lowMemNotifyThreshold = 600;
			}
		} else if (isMi3(deviceModel)) {
			if (sdkVersion == 19) {
				lowMemNotifyThreshold = 480;
			}
		} else if (isMeiZu3(deviceModel)) {
			if (sdkVersion == 19) {
				lowMemNotifyThreshold = 100;
			}
		}
		return lowMemNotifyThreshold;
	}

	public static void initH5Monitor() {
		mRamThreshold = getCheckMemoryByDeviceModel(Build.MODEL);
		// A value of 0 means an unlisted device, so the monitor state stays as it was.
		if (mRamThreshold != 0)
			H5MemMonitorState.setState(H5MemMonitorState.NEED);
	}

	private static boolean isHuaweiP7(String deviceModel) {
		String[] modles = { "HUAWEI P7-L00", "HUAWEI P7-L05", "HUAWEI P7-L07", "HUAWEI P7-L09", "HUAWEI P7-L10", "HUAWEI P7-L11", "HUAWEI P7-L12", "HUAWEI P7-L01", "HUAWEI P7-L06", "HUAWEI P7-L08", "HUAWEI P7-L16" };
		Set<String> modelSet = new HashSet<String>(Arrays.asList(modles));
		// Only the input is upper-cased, and the set entries are compared exactly as written.
		if (modelSet.contains(deviceModel.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMeiZu3(String deviceModel) {
		// An exact, case-sensitive match, unlike the set-based checks.
		if (deviceModel.equals("M353")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMi3(String deviceModel) {
		if (deviceModel.equals("MI 3")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMi4(String deviceModel) {
		if (deviceModel.equals("MI 4LTE")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isSamsungNote3(String deviceModel) {
		String[] modles = { "SM-N9009", "SM-N9006", "SM-N9008", "SM-N900", "SM-N9008v", "SM-N9002", "SM-N9005" };
		Set<String> modelSet = new HashSet<String>(Arrays.asList(modles));
		if (modelSet.contains(deviceModel.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isSamsungNote4(String deviceModel) {
		String[] modles = { "SM-N9100", "SM-N9106V", "SM-N9106W", "SM-N9108V", "SM-N9108W", "SM-N9109V", "SM-N9109W", "SM-N910A", "SM-N910C" };
		Set<String> modelSet = new HashSet<String>(Arrays.asList(modles));
		if (modelSet.contains(deviceModel.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isSamsungS4(String deviceModel) {
		String[] modles = { "GT-I9500", "GT-I9505", "GT-I9506", "GT-I9508", "SCH-I959", "GT-I9502", "SHV-E300K", "SHV-E300L", "SHV-E300S", "SHV-E330K", "SHV-E330L", "SHV-E330S", "GT-I9505G", "SGH-I337",
				"SGH-M919", "SCH-I545", "SPH-L720", "SCH-R970", "SGH-N045", "SGH-I337M", "SGH-M919V", "SCH-R970X", "SCH-R970C" };
		Set<String> modelSet = new HashSet<String>(Arrays.asList(modles));
		if (modelSet.contains(deviceModel.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void stopMemoryProcess(){
    	if(null != timer){
    		timer.cancel();
    		// purge drops the cancelled tasks from the timer queue before the reference is
    		// released.
    		timer.purge();
    		timer = null;
    		LogUtil.d("ZZ","timer.cancel()");
    	}
    	if(null != task){
    		task.cancel();
    		LogUtil.d("ZZ","task.cancel()");
    		task = null;
    	}
    	
    	// Only RUNNING becomes STOPED; any other state, such as NEED, is left as it is.
    	if(H5MemMonitorState.getState() == H5MemMonitorState.RUNNING){
			H5MemMonitorState.setState(H5MemMonitorState.STOPED);
		}
    }
	
	public static void startMemoryProcess(){
		timer = new Timer();
		task = new TimerTask(){
			@Override
			public void run() {
				// This runs on the Timer's background thread every second, and in a non-main
				// process the tick does nothing.
				if(H5Util.isMainProcess(FoundationContextHolder.context)){
					double current = DeviceUtil.getRunningMemory(FoundationContextHolder.context);
					HybridConfig.getHybridBusinessConfig().putUserData(FoundationContextHolder.context, "OtherPrivateDirty", String.valueOf(current));
					HybridConfig.getHybridBusinessConfig().putUserData(FoundationContextHolder.context, "MemoryInfo", DeviceUtil.getAvailMemory(FoundationContextHolder.context));
					// The comparison is made on every tick, so the broadcast repeats each second
					// for as long as the reading stays above the threshold.
					if(current > mRamThreshold){
						Intent intent = new Intent();
						intent.setAction("APP_LOW_MEMORY_WARNING");
						FoundationContextHolder.context.sendBroadcast(intent);
					}
				}						
			}
		};
		// The first run comes after 5000 ms, then one every 1000 ms. Each call creates a new
		// Timer, so stopMemoryProcess must run before starting again, or the earlier timer keeps
		// running with no reference.
		timer.schedule(task, 5000, 1000);  //5s  1s
		H5MemMonitorState.setState(H5MemMonitorState.RUNNING);
	}
}
