/*
 * Keeps a static, process-wide stack of PageInfo records with the most recent page on top. Popping
 * the top page fires its onUnload event and drops its callback ids before it is removed. Popping
 * an empty stack releases all JS cores, and releaseJSCoreAndRenderView on an empty stack also
 * resets all render views.
 */
package ctrip.android.view.hybrid3.common;

import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.bridge.RenderHelper;
import ctrip.android.view.hybrid3.plugin.JSCoreEvent;
import ctrip.android.view.hybrid3.plugin.JSCorePlugin;

import java.util.Iterator;
import java.util.Stack;

/**
 * record every page url,step infomation
 * view guid
 * callback id and so on
 * 
 *
 */
public class PageStack {
	private static String tag = "CtripHybrid3-PageStack";
	private static Stack<PageInfo> pageHistory = new Stack<PageInfo>();

	public static boolean pageStackIsEmpty(){
		return pageHistory.empty();
	}

	public static void pushPage(PageInfo page){
		pageHistory.push(page);
	}


	public static PageInfo peekPage(){
		// Returns null rather than letting Stack throw EmptyStackException.
		if(pageHistory.empty()){
			return null;
		}
		return pageHistory.peek();
	}

	/**
	 * pop page info and trigger onUnload step.
	 */
	public static PageInfo popPage(){
		if(pageHistory.empty()){
			JSCoreHelper.getInstance().releaseAllJSCore();
			return null;
		}
		PageInfo peekP = pageHistory.peek();
		if(peekP!=null){
			// The event is fired while the page is still on the stack and may run later on the
			// worker thread, after the pop.
			JSCoreEvent.getInstance().triggerEvent(peekP.getViewGuid(), "onUnload");
			JSCorePlugin.getInstance().removeCallbackIDByTagNameGUID(peekP.getViewGuid());
		}
		return pageHistory.pop();
	}
	/**
	 * 
	 * @param pageName
	 * @return if true means pageName exits.
	 */
	public static boolean pageIsExist(String pageName){
		// A null or empty name returns false; otherwise the stack is scanned from bottom to top
		// comparing page names.
		if(pageHistory.empty() || pageName==null || pageName.length()<1){
			return false;
		}
		Iterator<PageInfo> iter = pageHistory.iterator();
		while(iter.hasNext()){
			PageInfo tmpPageInfo = iter.next();
			if(pageName.equals(tmpPageInfo.getPageName())){
				return true;
			}
		}
		return false;

	}

	public static void releaseJSCoreAndRenderView() {
		if(pageHistory.empty()){
			JSCoreHelper.getInstance().releaseAllJSCore();
			RenderHelper.getInstance().resetAllRenderView();
		}
		
	}


}
