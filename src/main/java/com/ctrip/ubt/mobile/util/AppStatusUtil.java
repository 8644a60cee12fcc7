/*
 * Tracks whether the app is in the foreground, and which activity was last created or resumed, by
 * registering one set of activity lifecycle callbacks on the Application. setApplicationContext
 * must be called first. Until then the counters never change and getCurrentActivity returns null.
 */
package com.ctrip.ubt.mobile.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ctrip.ubt.mobile.UBTMobileAgent;

public class AppStatusUtil {
	
	private static final String tag ="UBTMobileAgent_AppStatusUtil";
	
	/**
	 * Started activities minus stopped ones. Above zero means the app counts as in the foreground.
	 */
	private static int activityCount;
	private static Activity currentActivity;
	private static long activityOnBackgroundTime = -1;
	private static boolean noRegister = true;
	public static Context mContext;
	
	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		
		@Override
		public void onActivityStopped(Activity activity) {
			activityCount--;
			// When the last started activity stops, the time is recorded and a background page
			// view is sent.
			if(activityCount <=0){
				activityOnBackgroundTime = System.currentTimeMillis();
				UBTMobileAgent.getInstance().startPageView("sdk_enter_background");
			}
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			activityCount ++;
			activityOnBackgroundTime = -1;
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = activity;
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentActivity = activity;
		}
	};
	
	public static void setApplicationContext(Context context){
		
		// noRegister stays true when the context is not an Application, so a later call can still
		// register. Once registration succeeds, further calls do nothing.
		if(context != null && noRegister){
			 mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			if(mContext instanceof Application){
				((Application)mContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
				noRegister = false;
				LogCatUtil.d(tag,"UBT has registerActivityLifecycleCallbacks");
			}else{
				LogCatUtil.d(tag,"UBT registerActivityLifecycleCallbacks fail, no Application");
			}
			
		}

		
	}
	
	
	public static Activity getCurrentActivity(){
		return currentActivity;
	}
	
	public static boolean isAppOnForeground(){
		return activityCount > 0 ;
	}
	
}
