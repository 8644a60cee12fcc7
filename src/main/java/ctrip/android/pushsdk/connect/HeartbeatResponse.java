/*
 * Heartbeat reply package with no fields beyond service code 4.
 */
package ctrip.android.pushsdk.connect;

class HeartbeatResponse extends BasePackage {

	HeartbeatResponse() {
		super(SERVICE_HEARTBEAT_RESPONSE);
	}
}
