/*
 * Exposes two JavaScript-callable commands: one downloads a URL into a folder under the web cache
 * sandbox of the calling page, and the other lists what such a folder holds. Each command parses
 * its JSON arguments inside a runnable posted to mHandler. It resolves the folder through
 * getDownloadDirPath and answers the page through callBackToH5 under the command's callback tag.
 * Downloads go through the shared FileDownloader singleton keyed by URL, with H5FileTypePolicy
 * naming the saved file; downloadCallbackToH5 turns either outcome into a success object or an
 * error string. Listing builds one JSON object per direct child through makeFileInfo, summing
 * folder sizes recursively.
 */
package ctrip.android.view.h5.plugin;

import android.os.Build;
import android.webkit.JavascriptInterface;

import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.business.filedownloader.DefaultDownloadConfig;
import ctrip.business.filedownloader.DownloadCallback;
import ctrip.business.filedownloader.DownloadException;
import ctrip.business.filedownloader.FileDownloader;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5DownloaderPlugin extends H5Plugin {

	public String TAG = "Downloader_a";
	
	/**
	 * Needs url and dirSavePath, while pageUrl picks the sandbox; if the arguments do not parse,
	 * nothing is sent back to the page.
	 */
	@JavascriptInterface
	public void downloadData(final String command) {
		DepercatedApiTraceUtil.devTrace("H5DownloaderPlugin", "downloadData"); 
		
		writeLog(command);

		mHandler.post(new Runnable() {
			public void run() {
				final H5URLCommand cmd = new H5URLCommand(command);
				JSONObject argDict = cmd.getArgumentsDict();
				if (argDict != null) {
					String url = argDict.optString("url", "");
					String pageUrl = argDict.optString("pageUrl", "");
					String dirSavePath = argDict.optString("dirSavePath", "");
					if ( StringUtil.emptyOrNull(url, dirSavePath) ) {
						downloadCallbackToH5(cmd.getCallbackTagName(), "url/dirSavePath is null",
								null , null);
					} else {

						String folderPath = getDownloadDirPath( pageUrl, dirSavePath );
						// A null folder means dirSavePath held a '..' segment, so the page gets an
						// error and no download is queued.
						if ( folderPath == null ) {
							downloadCallbackToH5(cmd.getCallbackTagName(), "dirSavePath is invalid",
									null , null);
							return;
						}
						H5FileTypePolicy filePolicy = new H5FileTypePolicy(folderPath);
						// When the downloader already reports this URL as done, the reply uses the
						// path the same file policy generates, so no second transfer is queued.
						if ( FileDownloader.getInstance().isDone(url) ) {
							String filePath = filePolicy.generateFilePath(url);
							downloadCallbackToH5(cmd.getCallbackTagName(), null,
									filePath, url );

						} else {
							// Resume is off, and the URL doubles as the download key, which is
							// also what the isDone check above looks up.
							DefaultDownloadConfig config = new DefaultDownloadConfig.Builder()
									.setResumeEnable(false)
									.setUrl( url )
									.setKey( url )
									.setFileTypePolicy( filePolicy )
									.setCallback( new DownloadCallback() {
										@Override
										public void onProgress(long downloadSize, long allSize) {
										}
										// filePath comes from the downloader, and the original url
										// is echoed back as downloadUrl.
										@Override
										public void onSuccess(String filePath) {
											downloadCallbackToH5(cmd.getCallbackTagName(), null,
													filePath, url );
										}
										@Override
										public void onError(DownloadException e) {
											// A null exception still yields the fixed 'download
											// error. ' prefix, so the page always receives a
											// non-empty error.
											String errorStr = e != null ? ( "download error. " + e.getMessage() ) : "download error. "; 
											downloadCallbackToH5(cmd.getCallbackTagName(), errorStr,
													null, null );
										}
									} )
									.build();
							FileDownloader.getInstance().enqueue( config );

						}

					}
				}
			}
		});
		
	}
	
	
    /**
     * Lists the direct children of dirPath inside the page's sandbox and replies with an error
     * string when the path is rejected or is not an existing directory.
     */
    @JavascriptInterface
	public void getDownloadedFileList(final String command) {
		DepercatedApiTraceUtil.devTrace("H5DownloaderPlugin", "getDownloadedFileList");
		
		writeLog(command);
		
		mHandler.post(new Runnable() {
			public void run() {
				final H5URLCommand cmd = new H5URLCommand(command);
				JSONObject argDict = cmd.getArgumentsDict();
				if (argDict != null) {
					String pageUrl = argDict.optString("pageUrl", "");
					String dirPath = argDict.optString("dirPath", "");

					String downloadDirPath = getDownloadDirPath(pageUrl, dirPath);
					// listFiles returns null only for a missing or non-directory path; an empty
					// folder yields an empty array, which is sent as a normal result.
					JSONArray jsarray = downloadDirPath != null ? listFiles(downloadDirPath) : null;
					if (jsarray != null)
						callBackToH5(cmd.getCallbackTagName(), jsarray);
					else
						callBackToH5(cmd.getCallbackTagName(), "get dirpath not exist", null);
				}
			}
		});
	}
	
	// ---------- private func ----------
	private String getDownloadDirPath(String pageUrl, String dirSavePath ) {
		
		String sandboxName =  PackageFilePath.getSandboxNameByPageURL(pageUrl);
		// The sandbox name is appended straight onto the cache path, with no separator added
		// between them.
		String dirPath = PackageUtil.get_wb_cache_AbsolutePath() + sandboxName;
		if ( !StringUtil.emptyOrNull(dirSavePath) ) {
			// Splitting on both slash and backslash means 'a/../b' and 'a\..\b' both return null.
			for ( String segment : dirSavePath.split("[/\\\\]") ) {
				if ( "..".equals(segment) ) {
					return null;
				}
			}
			// A leading separator is added only when missing: with sandbox 'sb', both 'docs' and
			// '/docs' give <cache>sb/docs.
			String startChar = File.separator;
			dirPath = dirPath
					+ ( dirSavePath.startsWith(startChar) ? dirSavePath : (startChar+dirSavePath) );
		}
		return dirPath;
	}
	
	private void downloadCallbackToH5(String callbackTagName, String errorMsg,
			String filePath, String url ) {
		
		// An empty errorMsg selects the success shape; any non-empty message is sent as the error
		// with no data.
		if ( StringUtil.emptyOrNull(errorMsg) ) {
			JSONObject object = null;
			try {
				object = new JSONObject();
				object.put("absolutePath", filePath);
				object.put("downloadUrl", url);
				
				String path = "";
				if ( !StringUtil.isEmpty(filePath) ) {
					// relativePath keeps the file path from the first 'app_wb_cache' onward, so
					// '/data/x/app_wb_cache/sb/a.zip' gives 'app_wb_cache/sb/a.zip'; without the
					// label it stays empty.
					String cacheLable = "app_wb_cache";
					int index = filePath.indexOf(cacheLable);
					if ( index >= 0 ) {
						path = filePath.substring(index);
					}	
				}
				object.put("relativePath", path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callBackToH5(callbackTagName,object);
		} else {
			callBackToH5(callbackTagName, errorMsg, null );
		}
		
	}
	
	/**
	 * An empty dirPath yields an empty array rather than null, and an exception while listing
	 * keeps the entries collected so far.
	 */
	private JSONArray listFiles(String dirPath) {
		JSONArray jsarray = new JSONArray();
		try {
			if (!StringUtil.emptyOrNull(dirPath)) {
				File directory = new File(dirPath);
				if (!(directory.exists() && directory.isDirectory()))
					return null;

				File[] files = directory.listFiles();
				if (files != null && files.length > 0) {
					for ( int i=0; i<files.length ; ++i ) {
						JSONObject fileDict = makeFileInfo(files[i]);
						if (fileDict != null)
							jsarray.put(fileDict);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsarray;
	}
	
	private JSONObject makeFileInfo(File f) {
		JSONObject fileDict = null;
		if (f != null) {
			try {
				fileDict = new JSONObject();
				
				fileDict.put("name", f.getName());
				fileDict.put("absolutePath", f.getAbsolutePath());

				// Folders report the recursive total of their files' lengths and carry no
				// extension key.
				if (f.isDirectory()) {
					fileDict.put("isDirectory", true);
					fileDict.put("size", folderSize(f));
				} else {
					fileDict.put("isDirectory", false);

					fileDict.put("extension",getFileExtension(f.getName()));

					fileDict.put("size", f.length());
				}

				// API 26 and later read real creation and modification times through
				// java.nio.file, which older versions lack, so those report lastModified for both.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					BasicFileAttributes attr = Files.readAttributes(f.toPath(),
							BasicFileAttributes.class);

					fileDict.put("createDate", attr.creationTime().toMillis());
					fileDict.put("modifyDate",attr.lastModifiedTime().toMillis());
				} else {
					fileDict.put("createDate", f.lastModified());
					fileDict.put("modifyDate", f.lastModified());
				}

			} catch (Exception e) {
				// Any failure returns the partly filled object rather than null.
				e.printStackTrace();
			}
		}

		return fileDict;
	}
	
	/**
	 * Recurses into subfolders and adds up file lengths; an exception, such as iterating a null
	 * listing, stops the loop, and the sum reached so far is returned.
	 */
	private long folderSize(File directory) {
		long length = 0;
		try {
			for (File file : directory.listFiles()) {
				if (file.isFile())
					length += file.length();
				else
					length += folderSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return length;
	}
	
	private String getFileExtension(String fileName) {
		if (!StringUtil.emptyOrNull(fileName)) {
			// index > 0 excludes a leading dot: 'a.tar.gz' gives 'gz', while '.nomedia' and
			// 'readme' give an empty string.
			int index = fileName.lastIndexOf(".");
			if (index > 0)
				return fileName.substring(index + 1);
		}
		return "";
	}
}
