/*
 * Record for one JS core: the native handle given to the constructor, a random UUID guid, a
 * lifecycle status, an active flag and a channel name. A new instance starts Ready and inactive
 * with no channel name, and nothing here limits which status changes are allowed.
 */
package ctrip.android.view.hybrid3.common;

import java.util.UUID;

public class JSCore {
	private long mJscore;
	private String mGuid;
	private Boolean mActive;
	private InstanceState mStatus;
	private String jscoreChannelName;
	public JSCore(long mJs){
		this.mJscore = mJs;
		// The guid is made per instance, so two records built from the same handle still get
		// different guids.
		this.mGuid = UUID.randomUUID().toString();
		this.mStatus = InstanceState.Ready;
		this.mActive = false;
	}
	
	public long getmJscore() {
		return mJscore;
	}
	public void setmJscore(long mJscore) {
		this.mJscore = mJscore;
	}
	public String getmGuid() {
		return mGuid;
	}
	public void setmGuid(String mGuid) {
		this.mGuid = mGuid;
	}
	/**
	 * jscore is active
	 */
	public Boolean getmActive() {
		return mActive;
	}
	public void setmActive(Boolean mActive) {
		this.mActive = mActive;
	}
	
	public InstanceState getmStatus() {
		return mStatus;
	}
	public void setmStatus(InstanceState mStatus) {
		this.mStatus = mStatus;
	}

	public String getJscoreChannelName() {
		return jscoreChannelName;
	}

	public void setJscoreChannelName(String jscoreChannelName) {
		this.jscoreChannelName = jscoreChannelName;
	}
	
}
