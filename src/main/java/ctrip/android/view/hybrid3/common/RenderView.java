/*
 * Wraps one Hybridv3WebView with a random UUID guid, a lifecycle status that starts Ready and an
 * active flag that starts false. After freeWebView drops the view reference, getmWebView returns
 * null while the guid, status and flag stay as they were.
 */
package ctrip.android.view.hybrid3.common;

import ctrip.android.view.hybrid3.view.Hybridv3WebView;

import java.io.Serializable;
import java.util.UUID;

public class RenderView implements Serializable {

	private static final long serialVersionUID = 0L;
	private Hybridv3WebView mWebView;
	private String mGuid;

	private InstanceState mStatus;

	private Boolean mActive;

	public RenderView(Hybridv3WebView v) {
		this.mWebView = v;
		this.setmGuid(UUID.randomUUID().toString());
		this.setmStatus(InstanceState.Ready);
		this.mActive = false;
	}
	public String getmGuid() {
		return mGuid;
	}
	public void setmGuid(String mGuid) {
		this.mGuid = mGuid;
	}
	public Hybridv3WebView getmWebView() {
		return mWebView;
	}
	public void setmWebView(Hybridv3WebView mWebView) {
		this.mWebView = mWebView;
	}
	public InstanceState getmStatus() {
		return mStatus;
	}
	public void setmStatus(InstanceState mStatus) {
		this.mStatus = mStatus;
	}

	public Boolean getmActive() {
		return mActive;
	}

	public void setmActive(Boolean mActive) {
		this.mActive = mActive;
	}

	public void freeWebView(){
		this.mWebView = null;
	}

}
