/*
 * Downloads a remote file through the shared HTTP client, streams the body into a randomly named
 * file in one folder on external storage, and reports the outcome through a result callback
 * carrying both paths. downloadFile checks the URL and hands it to excuteDownload; that callback
 * passes a successful response to saveFile, and every route ends in downloadCallBack, which turns
 * the boolean outcome into SUCCESS or FAILED. preLoadAudioFile builds on downloadFile for audio
 * messages: it skips messages that already have a local file and logs monitor events. On success
 * it records the path in the preload map and the message store, and it can retry once on failure.
 */
package ctrip.android.imlib.nodb.sdk.support;

import android.os.Environment;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.callback.IMAudioPlayAndLoadCallback;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.Constants;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

public class CtripFileDownload {

	private final String TAG = "CtripFileUploader";
	/**
	 * Computed once at class load from the external storage root, so every download is written
	 * directly into this single directory.
	 */
	private static String FOLDER = "";
	
	static {
		String sd = (Environment.getExternalStorageDirectory())
				.getPath();
		FOLDER = sd + "/Ctrip/im/";
	}
	/**
	 * On failure both paths are null; on success localFilePath is the absolute path of the saved
	 * file and remoteFilePath is the requested URL.
	 */
	public static class DownResultInfo {
		public boolean downResult;
		public String localFilePath;
		public String remoteFilePath;
	}

	/**
	 * resultBack is used without a null check, so callers must always pass one.
	 */
	private static void downloadCallBack(String localFile, String remoteUrl,
			boolean result, IMResultCallBack<DownResultInfo> resultBack,
			Exception e) {
		DownResultInfo dInfo = new DownResultInfo();
		dInfo.downResult = result;
		dInfo.localFilePath = localFile;
		dInfo.remoteFilePath = remoteUrl;
		if (result) {
			resultBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, dInfo, e);
		} else {
			resultBack.onResult(IMResultCallBack.ErrorCode.FAILED, dInfo, e);
		}
	}

	/**
	 * 
	 * @param url
	 *            远程文件地址
	 * @param resultBack
	 */
	public static void downloadFile(final String url,
			final IMResultCallBack<DownResultInfo> resultBack) {

		// A null or empty URL fails at once, on the caller's thread, with no network call and a
		// null exception.
		if (TextUtils.isEmpty(url)) {
			downloadCallBack(null, null, false, resultBack, null);
			return;
		}


		IMHttpClientManager.instance().excuteDownload(url,
				new IMResultCallBack<Response>() {
					@Override
					public void onResult(ErrorCode errorCode,
										 Response response,
										 Exception exception) {
						// A SUCCESS code with a null response still counts as a failure, and the
						// HTTP client's exception is passed on unchanged.
						if (errorCode == ErrorCode.SUCCESS && response != null) {
							saveFile(url, response, resultBack);
						} else {
							downloadCallBack(null, null, false, resultBack,
									exception);
						}
					}
				});

	}

	private static void saveFile(String url, Response response,
			IMResultCallBack<DownResultInfo> resultBack) {
		
		// Copies the body in 1 KB chunks. The folder is created on demand, and any error while
		// opening or writing is caught below and reported as a failure with null paths.
		byte[] buf = new byte[1024];
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			input = response.body().byteStream();
			String msg = "total:" + response.body().contentLength();
			File file = new File(FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = generalFileName(url);
			file = new File(file, fileName);
			fos = new FileOutputStream(file);
			int ch = 0;
			while ((ch = input.read(buf)) != -1) {
				fos.write(buf, 0, ch);
			}
			fos.flush();
			downloadCallBack(file.getAbsolutePath(), url, true, resultBack,
					null);
		} catch (Exception e) {
			downloadCallBack(null, null, false, resultBack, e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

	}

	private static String generalFileName(String url) {
		String lastName = url.replaceAll("[?#].*$", "");
		lastName = lastName.substring(lastName.lastIndexOf("/") + 1);
		String suffixName = lastName.contains(".") ? lastName.substring(lastName.lastIndexOf(".")) : "";
		String preName = UUID.randomUUID().toString();
		return preName + suffixName;
	}

	/**
	 * Returns false instead of throwing when no File can be built from the path, for example when
	 * it is null.
	 */
	public static boolean isExistFile(String path) {
		try {
			File file = new File(path);
			return file.exists();
		} catch (Exception e) {
			LogUtils.d("File exits"+e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * The local callback only acts in onDownloadComplete; the start and playback hooks do nothing
	 * here.
	 */
	public static void preLoadAudioFile(final IMMessage chatMessage,final boolean needRetry,final IMAudioMessage audioMessage){
		final String url = audioMessage.getUrl();
		final  String path = audioMessage.getPath();
		final IMAudioPlayAndLoadCallback callback = new IMAudioPlayAndLoadCallback(){
	
			@Override
			public void onDownloadStarted() {
				
			}
	
			@Override
			public void onDownloadComplete(boolean isSuccess,
					String audioPath) {
				// Only a successful download with a non-empty path updates the URL-to-path preload
				// map, the message's path and the stored copy, which is keyed by partner id and
				// message id.
				if (isSuccess&&!TextUtils.isEmpty(audioPath)) {
					if (Constants.preLoadAudios!=null) {
						Constants.preLoadAudios.put(url, audioPath);	
					}
					audioMessage.setPath(audioPath);
					CTChatMessageDbStore.instance().updateAudioLocalPathForConversationAndMsgId
					(chatMessage.getPartnerJId(), chatMessage.getMessageId(), audioMessage);
				}
			}
	
			@Override
			public void onAudioStarted() {
				
			}
	
			@Override
			public void onAudioFinished() {
				
			}
	
			@Override
			public void onAudioStop() {
				
			}};
		// Without a URL there is nothing to fetch. If the message already points at an existing
		// file, it returns before any monitor event is logged.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		File file = null;
		if (!TextUtils.isEmpty(path)) {
			file = new File(path);
			
		}
		
		if (file != null&&file.exists()){
			return;
		}
		callback.onDownloadStarted();
		// The same map is reused by every event of this attempt: success later adds dLoadSize, and
		// failure adds audioPath and failReason.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("audioUrl",url);
		map.put("preLoad","1");
		map.put("msgId",chatMessage.getMessageId());
		map.put("localId",chatMessage.getLocalId());
		map.put("bizType",chatMessage.getBizType());			
		map.put("duration",audioMessage.getDuration()+"");
		map.put("realSize",audioMessage.getSize()+"");
		CtripActionLogUtil.logMonitor("o_im_audio_download", 0, map);
		// Elapsed milliseconds from here are sent with the success, retry and fail events.
		final long start = System.currentTimeMillis();
		downloadFile(url, new IMResultCallBack<DownResultInfo>() {
			@Override
			public void onResult(ErrorCode errorCode,
					DownResultInfo content, Exception exception) {
				// content is never null because downloadCallBack always builds one, but
				// localFilePath is null on every failure.
				String decodePath = content.localFilePath;
				long time = System.currentTimeMillis() - start;
				if (errorCode == ErrorCode.SUCCESS
						&& !TextUtils.isEmpty(decodePath)) {
					File downloadedFile = new File(decodePath);
					if (downloadedFile.exists()) {
						try {
							map.put("dLoadSize", downloadedFile.length()+"");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					CtripActionLogUtil.logMonitor("o_im_audio_download_success", time,
							map);
					if (callback != null) {
						callback.onDownloadComplete(true,
								decodePath);
					}
				} else {
					map.put("audioPath", decodePath);
					map.put("failReason",exception!=null?exception.getMessage()+" & "+ exception.getCause():"");
					// The retry calls this method again with needRetry false, so there are at most
					// two attempts. The second attempt checks the local path again and logs its
					// own start event with a fresh timer.
					if (needRetry) {
						CtripActionLogUtil.logMonitor("o_im_audio_download_retry", time,
								map);
						preLoadAudioFile(chatMessage, false, audioMessage);
					}else {
						CtripActionLogUtil.logMonitor("o_im_audio_download_fail", time,
								map);
						if (callback != null) {
							callback.onDownloadComplete(false,
									content.localFilePath);
						}
					}
				}
			}
		});
		
	}
}
