/*
 * An Android bound service that compiles a business's JS bundle through native code, one job at a
 * time, on a single background thread. Clients call `runCompileTask` over binder. It picks full or
 * incremental mode from the files in the business directory and fills in a missing product name
 * from the path. It then queues a `Bundle` message whose id is reused for each product. The
 * handler thread records the current target, runs the native compile and reports the result
 * through the registered callback. Three locks guard shared state: `SYNC_MAP_OPERATION` the
 * product-to-message-id map, `SYNC_PROCESS_STATUS` the current target and cleanup flag, and
 * `SYNC_COMPILE_OPERATION` the callback.
 */
package ctrip.android.hermes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HermesService extends Service{
	private static final String TARGET_BUSINESS_PATH = "targetPath";
	private static final String TARGET_PRODUCT_NAME = "targetProduct";
	private static final String TARGET_COMPILE_MODE = "targetMode";
	private static final int ALL_COMPILE_TASK_INDEX = 1;
	private static final int INCREMENTAL_COMPILE_TASK_INDEX = 2;
	private final Object SYNC_MAP_OPERATION = new Object();
	private final Object SYNC_PROCESS_STATUS = new Object();
	private final Object SYNC_COMPILE_OPERATION = new Object();
	/**
	 * Set in `attachBaseContext`; the compile, stop and cleanup paths check it and return fallback
	 * values when the native library failed to load.
	 */
	private static boolean sLoadNativeSuc = false;

	private HandlerThread mHandlerThread;
	private boolean mNeedRemoveResults;
	private volatile String mTargetProductName,mTargetBusinessPath;
	private volatile boolean isIncrementalCompile;
	/**
	 * Source of message ids; the first task gets 1 because the counter is pre-incremented under
	 * `SYNC_MAP_OPERATION`.
	 */
	private int mHandleTaskCount = 0;
	private ICompileAidlInterface mComileDoneCallback;
	private String mCompileCacheRoot;
	/**
	 * Maps a product name to its queued message id, so a new request for the same product replaces
	 * its pending message and stop or remove calls can cancel it.
	 */
	private HashMap<String, Integer> mMessageTaskMap = new HashMap<String, Integer>();
	/**
	 * Set from the native stop result and reset when each handled task begins; read after the
	 * compile to decide which status is reported.
	 */
	private boolean mStopCompileTask;
	private Handler mTaskHandle;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		try {
			// Loading happens before `onCreate`; catching `Throwable` also covers
			// `UnsatisfiedLinkError`, leaving the flag false instead of crashing the service.
			System.loadLibrary("hermes-compile");
			sLoadNativeSuc = true;
		} catch (Throwable e) {
			sLoadNativeSuc = false;
		}
	}

	private Binder mBinder = new IHermesAidlInterface.Stub() {

		@Override
		public void setGlobalHermesBuildCacheRoot(String cachePath)
				throws RemoteException {
			setGlobalHermesBuildCacheRootJNI(cachePath);
		}

		@Override
		public boolean isIncrementalCompiling(String productName,String businessPath)
				throws RemoteException {
			return isBusinessIncrementalCompiling(productName,businessPath);
		}

		@Override
		public void removeCompileTask(String productName, String propertiesPath)
				throws RemoteException {
			// Only a queued message is cancelled here; a compile already running on the handler
			// thread keeps going.
			Integer taskIndex = removeMessageTaskId(productName);
			if (taskIndex != null && mTaskHandle != null) {
				mTaskHandle.removeMessages(taskIndex);
			}
		}

		@Override
		public void unregisterCompileDone() throws RemoteException {
			settleCompileDoneCallback(null);
		}

		@Override
		public void registerCompileDone(ICompileAidlInterface compileCallback)
				throws RemoteException {
			settleCompileDoneCallback(compileCallback);
		}

		@Override
		public void stopAllTaskAndProcess() throws RemoteException {

			// Holding the lock while iterating keeps binder threads in `runCompileTask` from
			// changing the map mid-loop.
			synchronized (SYNC_MAP_OPERATION) {
				for (Map.Entry<String, Integer> item : mMessageTaskMap.entrySet()) {
					if (item.getValue() != null && mTaskHandle != null) {
						mTaskHandle.removeMessages(item.getValue());
					}
				}
			}
			clearMessageTaskId();
			// Targets whatever task the handler thread last started, since queued ones were just
			// removed.
			stopCompileTask(mTargetProductName, mTargetBusinessPath);
		}


		@Override
		public void stopCompileTaskAndProcess(String productName, String propertiesPath)
				throws RemoteException {
			Integer taskIndex = removeMessageTaskId(productName);
			if (taskIndex != null && mTaskHandle != null) {
				mTaskHandle.removeMessages(taskIndex);
			}
			// The native stop is only issued when the named product or path matches the task
			// currently recorded as running.
			if(isCompilingBusiness(productName,propertiesPath)) {
				stopCompileTask(productName, propertiesPath);
			}
		}

		@Override
		public void exitCompileProcess() throws RemoteException {
			destroyProcess();
		}

		@Override
		public boolean runCompileTask(String productName, String businessPath, boolean isIncremental)
				throws RemoteException {
			
			if(TextUtils.isEmpty(businessPath)) {
				return false;
			}
			boolean incrementalCompile = false;
			if(isIncremental){
				String jsbundle = businessPath + "/rn_business.jsbundle";
				String hbcbundle = businessPath + "/rn_business.hbcbundle";
				String differencePath = businessPath + "/rn_business_jsbundle_diff.json";
				File jsFile =new  File(jsbundle);
				File hbcFile = new File(hbcbundle);
				File differenceFile = new File(differencePath);
			  // Incremental mode needs all three files and a jsbundle smaller than the hbcbundle,
			  // e.g. 800 against 1200 bytes gives incremental; any missing file or 1500 against
			  // 1200 gives full.
			  incrementalCompile = jsFile.exists() && hbcFile.exists() && differenceFile.exists()
						&& (jsFile.length()<hbcFile.length()? true : false);
			}	
			if (TextUtils.isEmpty(productName)) {
				// Derived from the path, e.g. "/sdcard/rn_hotel/x" yields "rn_hotel"; with no
				// match the key becomes "".
				productName = parsedProductName(businessPath);
			}
			// Reusing the product's existing id means the `removeMessages` call below drops its
			// older pending request, so only the newest request per product stays queued.
			Integer taskIndex = getMessageTaskId(productName);
			if (taskIndex == null) {
				synchronized (SYNC_MAP_OPERATION) {
					taskIndex = ++mHandleTaskCount;
				}
			}
			mTaskHandle.removeMessages(taskIndex.intValue());
			Message msg = new Message();
			// tag the message with the task index so it can be removed later
			msg.what = taskIndex.intValue();
			Bundle productArg = new Bundle();
			productArg.putString(TARGET_PRODUCT_NAME, productName);
			productArg.putString(TARGET_BUSINESS_PATH, businessPath);
			if (incrementalCompile) {
				productArg.putInt(TARGET_COMPILE_MODE,INCREMENTAL_COMPILE_TASK_INDEX);
			} else {
				productArg.putInt(TARGET_COMPILE_MODE,ALL_COMPILE_TASK_INDEX);
			}
			msg.obj = productArg;
			// Remove-then-put leaves exactly one entry, pointing at the id just used.
			removeMessageTaskId(productName);
			putMessageTask(productName, taskIndex);
			// Returns false if the handler's looper has already quit.
			return mTaskHandle.sendMessage(msg);
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlerThread = new HandlerThread("hermes-compile");
		mHandlerThread.start();
		mTaskHandle = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				long beginTime = System.currentTimeMillis();
				if (msg.obj instanceof Bundle) {
					Bundle pargs = (Bundle)msg.obj;
					String businessPath = pargs.getString(TARGET_BUSINESS_PATH);
					String productName = pargs.getString(TARGET_PRODUCT_NAME);
					int compileMode = pargs.getInt(TARGET_COMPILE_MODE);
					boolean isInCremental = (INCREMENTAL_COMPILE_TASK_INDEX == compileMode);
					if(TextUtils.isEmpty(productName)||TextUtils.isEmpty(businessPath)) {
						return;
					}
					// Clearing here keeps a stop aimed at an earlier task from changing this
					// task's reported status.
					mStopCompileTask = false;
					initilizeCompileTask(productName, businessPath,isInCremental);
					// The entry is dropped once work begins, so later stop calls find no queued
					// message and rely on `isCompilingBusiness` instead.
					removeMessageTaskId(productName);
					// This value is reported unchanged if the native call throws.
					int compileResult = 6;
					try {
						if(!isInCremental){
						  compileResult = compileJS(productName, businessPath);
						}else{
						  compileResult = incrementalCompileJSBundle(productName, businessPath);
						}	 
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// Only full compiles discard their output after a successful stop.
					if(!isInCremental) {
						removeCompileResultWhenStopCompile(businessPath);
					}
					// When a stop succeeded during this task, -12345 is sent in place of the
					// native result; cost covers the whole handling time.
					callbackHermesDone(productName, businessPath,mStopCompileTask?-12345:compileResult,
							System.currentTimeMillis() - beginTime,isInCremental);
				}
			}
		   // Calling under the lock keeps register or unregister from swapping the callback
		   // mid-call; a `RemoteException` from a gone client is only printed.
		   private void callbackHermesDone(String target, String path, int result, long costTime,boolean isInCremental) {
			    synchronized (SYNC_COMPILE_OPERATION) {
			   if(mComileDoneCallback != null) {
				   try {
					   mComileDoneCallback.onHermesCompileDone(
						target,path,result,costTime,isInCremental);
				   } catch (RemoteException e) {
					 e.printStackTrace();
				    }
				 }
			   }
			}
		};
		mHandleTaskCount = 0;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks native code to stop the current task, then ends the whole process.
		destroyProcess();
	}
	
	private boolean isCompilingBusiness(String productName,String businessPath) {
	synchronized (SYNC_PROCESS_STATUS) {
		if (TextUtils.isEmpty(productName)
				|| (mTargetBusinessPath != null && mTargetBusinessPath.contains("-bak"))) {
			return businessPath != null ? businessPath.equals(mTargetBusinessPath) : false;
		}
		return productName.equalsIgnoreCase(mTargetProductName);
	 }
	}
	
	private boolean isBusinessIncrementalCompiling(String productName,String businessPath) {
		synchronized (SYNC_PROCESS_STATUS) {
			// Same matching rules as `isCompilingBusiness`, but false whenever the current task is
			// a full compile.
			if(!isIncrementalCompile) {
				return false;
			}
			
			if (TextUtils.isEmpty(productName)
					|| (mTargetBusinessPath != null && mTargetBusinessPath.contains("-bak"))) {
				return businessPath != null ? businessPath.equals(mTargetBusinessPath) : false;
			}
			return productName.equalsIgnoreCase(mTargetProductName);
		 }
		}

	private void initilizeCompileTask(String productName,String businessPath,boolean incrementCompile) {
		synchronized (SYNC_PROCESS_STATUS) {
			// The cache root is resolved on first use, or again if its directory has disappeared,
			// and then passed to native code, when that code is loaded.
			if (sLoadNativeSuc && getApplication() != null
					&& (TextUtils.isEmpty(mCompileCacheRoot) || !new File(
							mCompileCacheRoot).exists())) {
				File cacheDir = getApplication().getDir("hermescompile", Context.MODE_PRIVATE);
				if (cacheDir != null && cacheDir.exists()) {
					mCompileCacheRoot =  cacheDir.getAbsolutePath();
					setGlobalHermesBuildCacheRootJNI(mCompileCacheRoot);
				}

			}
			// These fields are what the status queries and stop calls compare against.
			mTargetProductName = productName;
			mTargetBusinessPath = businessPath;
			isIncrementalCompile = incrementCompile;
			// Reset so a stop recorded for the previous task does not delete this task's output.
			mNeedRemoveResults = false;
		}
	}

	private void putMessageTask(String productName, Integer taskId) {
		synchronized (SYNC_MAP_OPERATION) {
			mMessageTaskMap.put(productName, taskId);
		}
	}

	private Integer getMessageTaskId(String productName) {
		synchronized (SYNC_MAP_OPERATION) {
			return mMessageTaskMap.get(productName);
		}
	}

	private Integer removeMessageTaskId(String productName) {
		synchronized (SYNC_MAP_OPERATION) {
			return mMessageTaskMap.remove(productName);
		}
	}

	private void clearMessageTaskId() {
		synchronized (SYNC_MAP_OPERATION) {
			mMessageTaskMap.clear();
		}
	}

	private void settleCompileDoneCallback(ICompileAidlInterface compileCallback) {
			synchronized (SYNC_COMPILE_OPERATION) {
			  mComileDoneCallback = compileCallback;
			}
	}
	
	private boolean removeCompileResultWhenStopCompile(String businessPath) {
       // Returns true only when native removal was actually requested.
       if(!sLoadNativeSuc || TextUtils.isEmpty(businessPath)) {
    	   return false;
       }
        synchronized (SYNC_PROCESS_STATUS) {
    	   if(mNeedRemoveResults) {
    		removeCompileResultJNI(businessPath);
    		return true;
    	   }
    	   return false;
         }
	}

	private String parsedProductName(String businessPath) {
		if(TextUtils.isEmpty(businessPath)) {
			return "";
		}
		String productName = "";
		// Takes the first "/rn_" followed by letters, digits or underscores, then strips the
		// slash.
		Pattern productPattern = Pattern.compile("/rn_[a-zA-Z0-9_]+");
		Matcher productMather = productPattern.matcher(businessPath);
		if (productMather.find()) {
			productName = productMather.group();
			if(!TextUtils.isEmpty(productName)) {
			 return productName.replaceAll("/","");
			}
		}
		return "";
	}

	private int compileJS(String target,String path) {
		if(sLoadNativeSuc){
		  return compileJSJNI(target,path);
		}
	   // 1 is returned when the native library is not loaded.
	   return 1;
	}
	
	private int incrementalCompileJSBundle(String target,String path) {
		if(sLoadNativeSuc && !TextUtils.isEmpty(path)){
		  return incrementalCompileJSBundleJNI(target,path);
		}
		return 1;
	}
	
	private boolean stopCompileTask() {
		if(sLoadNativeSuc){
		  // A native return of 0 counts as a successful stop.
		  mStopCompileTask = (stopCompileTaskJNI()==0)?true:false;
		   return mStopCompileTask;
		}
		return false;
	}
	
	private void stopCompileTask(String targetName,String path) {
		// An empty target name returns without contacting native code.
		if(TextUtils.isEmpty(targetName)) {
			return;
		}
		if(stopCompileTask()) {
			synchronized (SYNC_PROCESS_STATUS) {
			   // Tells the handler thread to remove the stopped full compile's results once the
			   // native call returns.
			   mNeedRemoveResults = true;
			}
	    }
	}

	private void destroyProcess() {
		stopCompileTask(mTargetProductName,mTargetBusinessPath);
		// Terminates the process that hosts this service, not only the service.
		System.exit(0);
	}
	
	/**
	 * Implemented by the "hermes-compile" library loaded in `attachBaseContext`.
	 */
	private native int compileJSJNI(String target, String path);

	private native int stopCompileTaskJNI();

	private native void setGlobalHermesBuildCacheRootJNI(String rootPath);
      
	private native int incrementalCompileJSBundleJNI(String target, String path);
	
	private native void removeCompileResultJNI(String path);
}
