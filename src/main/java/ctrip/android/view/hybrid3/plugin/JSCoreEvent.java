/*
 * Turns page lifecycle and business events into calls on the active JS core. Each public method
 * builds a JSON object, usually {"guid": pageGuid, ...}, and passes it with an event type to
 * execuJS. execuJS sends it on the JSCoreWorker thread when Hybridv3Manager asks for that, and
 * otherwise on the calling thread.
 */
package ctrip.android.view.hybrid3.plugin;

import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;

import org.json.JSONObject;

public class JSCoreEvent {
	
	private static final String tag = "CtripHybrid3-JSCoreEvent";
	
	public static JSCoreEvent getInstance(){
		return JSCoreEventHolder.INSTANCE;
	}

	/*
	 * 触发onBusiness事件
	 */
	public void triggerBusiness(String pageGuid, String busOrFun) {
		try {
			// A null or empty guid or business name sends nothing.
			if (pageGuid == null || pageGuid.length() < 1 || busOrFun == null || busOrFun.length() < 1) {
				return;
			}
			JSONObject obj = new JSONObject();
			obj.put("guid", pageGuid);
			obj.put("business", busOrFun);

			execuJS("onBusiness", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面事件机制
	 */
	public void triggerEvent(String pageGuid, String eventName) {
		try {
			if (pageGuid == null || pageGuid.length() < 1 || eventName == null || eventName.length() < 1) {
				return;
			}
			JSONObject obj = new JSONObject();
			obj.put("guid", pageGuid);

			// The event name itself is the type sent, for example "onUnload" with {"guid":
			// pageGuid}.
			execuJS(eventName, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * trigger event with custom params
	 */
	public void triggerEvent(JSONObject obj,String eventName){
		// Only the object is checked; eventName is passed on as given.
		if(obj==null){
			return;
		}
		execuJS(eventName, obj);
	}
	private void execuJS(final String type, final JSONObject params) {
		if(Hybridv3Manager.getInstance().getUsingJSCoreWorker()){
			JSCoreWorker.getInstance().work(new Runnable() {
				@Override
				public void run() {
					jscoreExecJS(type,params);
				}
			});
		}else{
			jscoreExecJS(type, params);
		}
	}
	private void jscoreExecJS(String type, JSONObject params) {
		// The core is looked up at run time, so a queued event goes to whichever core is active
		// then; with none it is logged and dropped.
		JSCore activeJSCore = JSCoreHelper.getInstance().getActiveJSCore();
		if(activeJSCore!=null){
			Hybridv3Manager.getInstance().sendToDebugIDE(activeJSCore, type, params);
		}else{
			Hybridv3LogUtils.log(tag, "execuJSVarJSCore error.... JSCore is null.... type is:"+type+";params:"+params);
		}
	}
	
	private static class JSCoreEventHolder{
		private static JSCoreEvent INSTANCE = new JSCoreEvent();
	}
	
}
