/*
 * Base for decoded protocol packages; each stores its service code, and version is always fixed at
 * 1.
 */
package ctrip.android.pushsdk.connect;

abstract class BasePackage {

	static final int SERVICE_LOGIN_RESPONSE = 2;

	static final int SERVICE_NO_MESSAGE = 3;

	static final int SERVICE_HEARTBEAT_RESPONSE = 4;

	static final int SERVICE_PUSH_MSG = 6;

	final int version;

	final int service;

	protected BasePackage(int svc) {
		version = 1;
		this.service = svc;
	}

}
