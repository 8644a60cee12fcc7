/*
 * Gives web pages JavaScript-callable file operations on paths that PackageFilePath resolves from
 * the page URL: reporting the app data root and sandbox name, and checking, reading, writing,
 * deleting and sizing files, plus creating folders. Each command is posted to mHandler, which
 * parses its H5URLCommand and replies through callBackToH5, sending a null object when the path is
 * rejected or the work fails. getAbsoluteFilePathWithCommand is the shared resolver: it rejects
 * '..' segments through hasParentReference and lets sdCardFileOperator switch to the SD card
 * resolver. makeDir repeats that resolution with its own argument keys.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class H5FilePlugin extends H5Plugin {
	public H5FilePlugin() {
	}

	public H5FilePlugin(H5Fragment fragment) {
		super(fragment);
	}
	
	public H5FilePlugin(H5WebView webView){
		super(webView);
	}
	
	public String TAG = "File_a";
	
	/**
	 * A file name starting with this prefix routes the path to the SD card resolver; when no name
	 * is given, the last segment of the relative path is tested instead.
	 */
	public static final String SDCARDPREFIX = "sdcard_";
	
	@JavascriptInterface
	public void getSanboxRootPath(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				JSONObject urlDict = cmd.getArgumentsDict();
				if(urlDict != null){	
					// The parent of the files directory is the app's data root, and it is returned
					// without consulting any page sandbox.
					String rootPath = FoundationContextHolder.context.getFilesDir().getParent();
					JSONObject jsonObject = null;
					if(!StringUtil.emptyOrNull(rootPath)){			
							try {
							jsonObject = new JSONObject();
								jsonObject.put("sanboxRootPath", rootPath);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
						callBackToH5(cmd.getCallbackTagName(), jsonObject);
					}
				}
		});
	}
	
	@JavascriptInterface
	public void getCurrentSandboxName(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				JSONObject urlDict = cmd.getArgumentsDict();
				if (urlDict != null) {			
					String pageUrl = urlDict.optString("pageUrl", "");

					// Replies with a null object when the page URL maps to no sandbox name.
					String sandboxName =  PackageFilePath.getSandboxNameByPageURL(pageUrl);
					
					JSONObject jsonObject = null;
					if(!StringUtil.emptyOrNull(sandboxName)){			
						try {
							jsonObject = new JSONObject();
							jsonObject.put("sandboxName", sandboxName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
					callBackToH5(cmd.getCallbackTagName(), jsonObject);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void checkFileExist(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				
				// An empty path, from missing arguments or a '..' segment, gives a null reply
				// rather than an isExist of false.
				String absoluteFilePath = getAbsoluteFilePathWithCommand( cmd );
				JSONObject jsonObject = null;
				if(!StringUtil.emptyOrNull(absoluteFilePath)){	
					boolean isExist = new File(absoluteFilePath).exists();
					try {
						jsonObject = new JSONObject();
						jsonObject.put("isExist", isExist);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}

				callBackToH5(cmd.getCallbackTagName(), jsonObject);

			}
		});
	}

	@JavascriptInterface
	public void readTextFromFile(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				
				String absoluteFilePath = getAbsoluteFilePathWithCommand( cmd );
				JSONObject jsonObject = null;
				if (!StringUtil.emptyOrNull(absoluteFilePath)) {
					File file = new File(absoluteFilePath);
					// The whole file is read into memory through FileUtil.file2String before the
					// reply is sent.
					String text = FileUtil.file2String(file);

					try {
						jsonObject = new JSONObject();
						jsonObject.put("text", text);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				callBackToH5(cmd.getCallbackTagName(), jsonObject);
			}
		});
	}
	
	@JavascriptInterface
	public void writeTextToFile(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				
				JSONObject urlDict = cmd.getArgumentsDict();
				String absoluteFilePath = getAbsoluteFilePathWithCommand( cmd );
				JSONObject jsonObject = null;
				if (urlDict != null && !StringUtil.emptyOrNull(absoluteFilePath)) {
					String text = urlDict.optString("text", "");
					boolean isAppend = urlDict.optBoolean("isAppend", false);
					// Appending reads the existing file and rewrites it with the old text in
					// front, so existing 'ab' plus text 'cd' writes 'abcd'. Empty text or a
					// missing file skips the read, and the file is simply overwritten.
					boolean success = false;
					// 追加
					if(isAppend && text.length() > 0 && FileUtil.isFileExist(absoluteFilePath)){
						File file = FileUtil.getFile(absoluteFilePath);
						if(file != null){
							String tmp = FileUtil.file2String(file);
							text = tmp + text;
						}
					}					
					
					// 新写
					success = FileUtil.string2File(text, absoluteFilePath);

					try {
						jsonObject = new JSONObject();
						jsonObject.put("isSuccess", success);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				callBackToH5(cmd.getCallbackTagName(), jsonObject);
			}
		});
	}
	
	@JavascriptInterface
	public void deleteFile(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);

				String absoluteFilePath = getAbsoluteFilePathWithCommand( cmd );
				JSONObject jsonObject = null;
				if (!StringUtil.emptyOrNull(absoluteFilePath)) {	
					// isSuccess is set to true whenever deleteFiles returns without throwing; its
					// boolean result is not read.
					try{
						deleteFiles(new File(absoluteFilePath));

						jsonObject = new JSONObject();
						jsonObject.put("isSuccess", true);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				callBackToH5(cmd.getCallbackTagName(), jsonObject);
			}
		});
	}
	
	@JavascriptInterface
	public void makeDir(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				
				JSONObject urlDict = cmd.getArgumentsDict();
				if (urlDict != null) {	
					String pageUrl = urlDict.optString("pageUrl", "");
					String dirName = urlDict.optString("dirName", "");
					String relativeDirPath = urlDict.optString("relativeDirPath", "");
					
					String filePath = "";
					// makeDir reads dirName and relativeDirPath, not the fileName and
					// relativeFilePath keys used by getAbsoluteFilePathWithCommand; a '..' segment
					// leaves the path empty and the reply null.
					if(hasParentReference(dirName) || hasParentReference(relativeDirPath)){
						filePath = "";
					}else if(sdCardFileOperator(dirName, relativeDirPath)){
					    filePath = PackageFilePath.getSDCardAbsoluteFilePath(pageUrl, dirName, relativeDirPath);			
					}else{
						filePath = PackageFilePath.getAbsoluteFilePath(pageUrl, dirName, relativeDirPath);
					}
					
					JSONObject jsonObject = null;
					if(!StringUtil.emptyOrNull(filePath)){
						filePath = !filePath.startsWith("/") ? filePath.substring(1) : filePath;
						// A trailing slash is added before mkdirs, and success is true when the
						// folder already exists or every missing level was created.
						filePath = !filePath.endsWith("/") ? filePath + "/" : filePath;
						File file = new File(filePath);
						boolean success = false;
						success = file.exists() || file.mkdirs();
						
						try {
							jsonObject = new JSONObject();
							jsonObject.put("isSuccess", success);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						
					callBackToH5(cmd.getCallbackTagName(), jsonObject);
				}
			}
		});
	}

	@JavascriptInterface
	public void getFileSize(final String command){
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				H5URLCommand cmd = new H5URLCommand(command);
				
				String absoluteFilePath = getAbsoluteFilePathWithCommand( cmd );
				JSONObject jsonObject = null;
				if (!StringUtil.emptyOrNull(absoluteFilePath)) {					
					// Size stays 0 when FileUtil.getFile returns null, and a missing file also
					// yields 0 through File.length.
					long fileSizeLong = 0;
					File file = FileUtil.getFile(absoluteFilePath);
					if(file != null){
						fileSizeLong = file.length();
					}
					try {
						jsonObject = new JSONObject();
						jsonObject.put("fileSize", fileSizeLong);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
					
				callBackToH5(cmd.getCallbackTagName(), jsonObject);
			}
		});
	}
	
	/**
	 * Returns an empty string when the arguments are missing or either path part has a '..'
	 * segment. Otherwise pageUrl, fileName and relativeFilePath go to the SD card resolver or the
	 * regular PackageFilePath resolver, as sdCardFileOperator decides.
	 */
	public static String getAbsoluteFilePathWithCommand(H5URLCommand cmd) {
		
		String absoluteFilePath = "";
		JSONObject urlDict = cmd.getArgumentsDict();
		if (urlDict != null) {	
			String pageUrl = urlDict.optString("pageUrl", "");
			String fileName = urlDict.optString("fileName", "");
			String relativeDirPath = urlDict.optString("relativeFilePath", "");

			if(hasParentReference(fileName) || hasParentReference(relativeDirPath)){
				return "";
			}

			if(sdCardFileOperator(fileName, relativeDirPath)){
				absoluteFilePath = PackageFilePath.getSDCardAbsoluteFilePath(pageUrl, fileName, relativeDirPath);			
			}else{
				absoluteFilePath = PackageFilePath.getAbsoluteFilePath(pageUrl, fileName, relativeDirPath);
			}
		}
		
		return absoluteFilePath;
	}
	
	/**
	 * Splits on both slash and backslash and matches whole segments only, so 'a/../b' returns true
	 * while 'a..b' and '...' do not; empty input returns false.
	 */
	private static boolean hasParentReference(String path){
		if(StringUtil.emptyOrNull(path)){
			return false;
		}
		for(String segment : path.split("[/\\\\]")){
			if("..".equals(segment)){
				return true;
			}
		}
		return false;
	}

	/**
	 * With no fileName, the last '/'-separated segment of relativeFilePath is tested, so
	 * 'logs/sdcard_a.txt' gives true and 'logs/a.txt' gives false. Only that last segment counts,
	 * so 'sdcard_x/a.txt' gives false, and both values empty give false.
	 */
	private static boolean sdCardFileOperator(String fileName, String relativeFilePath){
		boolean result = false;
		try {
			if(StringUtil.emptyOrNull(fileName)){
				if(StringUtil.emptyOrNull(relativeFilePath)){
					return result;
				}
				
				fileName = relativeFilePath.substring(relativeFilePath.lastIndexOf("/") + 1);
				if(!StringUtil.emptyOrNull(fileName) && fileName.startsWith(SDCARDPREFIX)){
					result = true;
					return result;
				}
			}
			
			if(fileName.startsWith(SDCARDPREFIX)){
				result = true;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	// ---------------插件未对外----------
	
	private static boolean deleteFiles(File file) {
        // Deletes depth-first, removing files and recursing into subfolders before the folder
        // itself, because File.delete fails on a non-empty directory. The return value is only
        // that of the final delete.
        if (null==file) {
            return false;
        }
        
        if (file.exists()) {
            File[] fileList = file.listFiles();           
            if (null!=fileList && 0!=fileList.length) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        deleteFiles(fileList[i]);//递归调用
                    } else {
                        fileList[i].delete();
                    }
                }
            }
        }
        return file.delete();
    }
}
