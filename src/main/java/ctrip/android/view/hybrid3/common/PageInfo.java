/*
 * Value object for one entry on the page stack: its url, view guid, callback id, page name and a
 * step string, all changeable through setters.
 */
package ctrip.android.view.hybrid3.common;

/**
 * save every page
 * Required,url,viewGuid, callbackId,pageName
 *
 */
public class PageInfo {

	private String url;
	private String viewGuid;
	private String callbackId;
	private String step;
	private String pageName;

	/**
	 * Sets every field except step, which stays null until setStep is called.
	 */
	public PageInfo(String url, String viewGuid, String callbackId,
			String pageName) {
		super();
		this.url = url;
		this.viewGuid = viewGuid;
		this.callbackId = callbackId;
		this.pageName = pageName;
	}


	public String getCallbackId() {
		return callbackId;
	}
	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getViewGuid() {
		return viewGuid;
	}
	public void setViewGuid(String viewGuid) {
		this.viewGuid = viewGuid;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	


	
	
}
