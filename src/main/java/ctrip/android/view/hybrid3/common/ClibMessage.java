/*
 * Mutable holder for one message: a type string, a JSON payload and two routing targets, a JS core
 * id and a view id. Every field starts null and changes only through its setter, with no checks.
 */
package ctrip.android.view.hybrid3.common;

import org.json.JSONObject;

public class ClibMessage {

	private String targetJSCoreId;
	private String targetViewId;
	private String type;
	private JSONObject jsonMessage;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public JSONObject getJsonMessage() {
		return jsonMessage;
	}
	public void setJsonMessage(JSONObject jsonMessage) {
		this.jsonMessage = jsonMessage;
	}
	public String getTargetViewId() {
		return targetViewId;
	}
	public void setTargetViewId(String targetViewId) {
		this.targetViewId = targetViewId;
	}
	public String getTargetJSCoreId() {
		return targetJSCoreId;
	}
	public void setTargetJSCoreId(String targetJSCoreId) {
		this.targetJSCoreId = targetJSCoreId;
	}
	
	
	
}
