/*
 * Wraps the four HTTP steps of a block-based video upload: creating an upload id, asking which
 * blocks the server already holds, sending one block, and asking the server to complete the
 * upload. The create, status and complete calls go through CTHTTPClient asynchronously and report
 * a VideoUploadRequestResult code plus a payload to an IVideoUploadHttpResultListener. Block
 * upload instead runs a blocking call on a private OkHttpClient and reports through the status
 * manager's block listener. Every step after createUploadId resolves its host from the upload id
 * through VideoUploadStatusManager. V3 response beans are converted into the shared result beans
 * before they reach listeners.
 */
package ctrip.business.videoupload.http.model;

import android.text.TextUtils;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.business.videoupload.bean.CreateUploadIdResult;
import ctrip.business.videoupload.bean.GetBlockUploadStatusResult;
import ctrip.business.videoupload.bean.VideoBlockUploadStatus;
import ctrip.business.videoupload.bean.VideoFileUploadErrorMessage;
import ctrip.business.videoupload.bean.VideoUploadRequestResult;
import ctrip.business.videoupload.http.request.BlockUploadStatusListRequestV3;
import ctrip.business.videoupload.http.request.CreateUploadIdRequestV3;
import ctrip.business.videoupload.http.request.UploadCompleteRequestV3;
import ctrip.business.videoupload.http.request.VideoProgressRequestBody;
import ctrip.business.videoupload.http.response.CreateUploadIdResponseV3;
import ctrip.business.videoupload.http.response.GetBlockUploadStatusResponseV3;
import ctrip.business.videoupload.http.response.UploadBaseHttpResponseV3;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponseV3;
import ctrip.business.videoupload.listener.ISingleVideoBlockUploadProgressListener;
import ctrip.business.videoupload.manager.VideoUploadStatusManager;
import ctrip.business.videoupload.util.VideoUploadFileUtil;
import ctrip.business.videoupload.util.VideoUploadUrlUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class VideoUploadHttpModelV3 implements IVideoUploadHttpModel {

	/**
	 * Authorization value given at construction; only createUploadId attaches it to a request, and
	 * an empty value means no header is sent.
	 */
	private final String auth;

	/**
	 * Client built once per instance in the constructor and reused for every block upload, so
	 * blocks share its connection pool.
	 */
	private OkHttpClient okHttpClient;

	/**
	 * 120000 ms, used alike for the connect, read and write timeouts of block uploads.
	 */
	public static final int kMaxTimeout = 120 * 1000;

	/**
	 * The OkHttpClient is created here, so it exists before any block upload runs.
	 */
	public VideoUploadHttpModelV3(String auth) {
		this.auth = auth;
		initOkHttpClient();
	}

	/**
	 * 将鉴权字符串加入到报文头中
	 */
	private void addAuthHeader(CTHTTPRequest request, String auth) {
		// With no request or an empty auth string the request is left untouched rather than sent
		// with an empty Authorization header.
		if (request == null || TextUtils.isEmpty(auth)) {
			return;
		}
		// Existing headers are kept: the Authorization entry is added to them, and a new map is
		// made only when the request has none.
		Map<String, String> headerMap = request.getHttpHeaders();
		if (headerMap == null) {
			headerMap = new HashMap<>();
		}
		headerMap.put("Authorization", auth);
		request.httpHeaders(headerMap);
	}

	/**
	 * Copies the status fields field by field and converts the nested completion info too, so a
	 * finished upload's status also carries its file info; a null content gives a null result.
	 */
	private GetBlockUploadStatusResult convertGetBlockUploadStatusResult(
			GetBlockUploadStatusResponseV3.GetBlockUploadStatusContent content) {
		if (content == null) {
			return null;
		}
		GetBlockUploadStatusResult getBlockUploadStatusResult = new GetBlockUploadStatusResult();
		getBlockUploadStatusResult.total_size = content.total_size;
		getBlockUploadStatusResult.part_size = content.part_size;
		getBlockUploadStatusResult.parts = content.parts;
		getBlockUploadStatusResult.complete = content.complete;
		getBlockUploadStatusResult.info = covertVideoUploadCompleteResponse(content.info);
		return getBlockUploadStatusResult;
	}

	/**
	 * V3中的VideoUploadCompleteContent和V2中的VideoUploadCompleteResponse只是对象结构不同，特将转换方法单独出来
	 */
	private VideoUploadCompleteResponse covertVideoUploadCompleteResponse(
			VideoUploadCompleteResponseV3.VideoUploadCompleteContent content) {
		if (content == null) {
			return null;
		}
		VideoUploadCompleteResponse response = new VideoUploadCompleteResponse();
		response.file_name = content.file_name;
		// The V3 preview_url is what callers receive as url.
		response.url = content.preview_url;
		response.size = content.size;
		response.video = content.video;
		response.audio = content.audio;

		return response;
	}

	/**
	 * 鉴权不通过：返回码为4004、4005或4006
	 */
	private boolean ifAuthCheckFailed(UploadBaseHttpResponseV3 response) {
		// Any code other than 4004, 4005 or 4006, or a null response, counts as not an auth
		// failure.
		if (response != null) {
			int code = response.Code;
			return (code == 4004 || code == 4005 || code == 4006) ? true : false;
		}
		return false;
	}

	private boolean ifRequestSuccess(UploadBaseHttpResponseV3 response) {
		// Success needs both code 2000 and a non-null content; for example, code 2000 with a null
		// content is treated as failure, so callers can read content without a null check.
		if (response == null || response.getContent() == null) {
			return false;
		}
		if (response.Code == 2000) {
			return true;
		}
		return false;
	}

	private void initOkHttpClient() {
		// Pinning the protocol list to HTTP/1.1 alone keeps OkHttp from negotiating HTTP/2 for
		// block uploads.
		Protocol protocol = Protocol.HTTP_1_1;

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// 设置连接超时，读取超时 和 写入超时
		builder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
		builder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
		builder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);

		// 设置连接池 最大15个空闲链接 存活时间1分钟
		ConnectionPool connectionPool = new ConnectionPool(15, 1 * 60 * 1000, TimeUnit.MILLISECONDS);
		// The pool keeps up to 15 idle connections, each for 60000 ms, so consecutive blocks can
		// reuse connections.
		builder.connectionPool(connectionPool);

		// 明确支持的协议 默认使用HTTP_1_1
		List<Protocol> protocolList = Collections.singletonList(protocol);
		builder.protocols(protocolList);

		okHttpClient = builder.build();
	}

	private BadNetworkConfig initVideoUploadBadNetworkConfig() {
		// A fresh config is built for every request; sendWhenAppIsBackground lets these requests
		// go out while the app is in the background.
		BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
		badNetworkConfig.sendWhenAppIsBackground = true;
		return badNetworkConfig;
	}

	/**
	 * Starts an upload session; on success the listener gets a CreateUploadIdResult holding the
	 * upload id and host that later steps depend on.
	 */
	@Override
	public void createUploadId(String fileName, long size, long partSize,
			final IVideoUploadHttpResultListener resultListener) {
		if (resultListener == null) {
			return;
		}
		// Bad input fails at once with a null payload and no network call; a size or partSize of
		// zero still passes.
		if (TextUtils.isEmpty(fileName) || size < 0 || partSize < 0) {
			resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, null);
			return;
		}
		BaseHTTPRequest createUploadIdRequest = new CreateUploadIdRequestV3(fileName, size, partSize);
		CTHTTPRequest createUploadIdHTTPRequest = CTHTTPRequest.buildHTTPRequest(createUploadIdRequest.getUrl(),
				createUploadIdRequest, CreateUploadIdResponseV3.class);
		createUploadIdHTTPRequest.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
		// This is the only request of the four that carries the Authorization header.
		addAuthHeader(createUploadIdHTTPRequest, auth);
		CTHTTPClient.getInstance().sendRequest(createUploadIdHTTPRequest,
				new CTHTTPCallback<CreateUploadIdResponseV3>() {
					@Override
					public void onError(CTHTTPError err) {
						// HTTP status 400 to 600 means the server answered, giving FAILED; a null
						// error or any other status, such as 0 when no response arrived, is
						// reported as NETWORK_ERROR.
						if (err != null && (err.statusCode >= 400 && err.statusCode <= 600)) {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, err);
						} else {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, err);
						}
					}

					@Override
					public void onResponse(CTHTTPResponse<CreateUploadIdResponseV3> response) {
						CreateUploadIdResponseV3 responseBean = response.responseBean;
						if (ifRequestSuccess(responseBean)) {
							CreateUploadIdResponseV3.CreateUploadIdContent content = responseBean.content;
							CreateUploadIdResult result = new CreateUploadIdResult(content.upload_id,
									content.upload_host);
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, result);
						} else {
							// Only this call separates auth failures (4004 to 4006) from other
							// failures; the raw response is passed so the caller can inspect it.
							if (ifAuthCheckFailed(responseBean)) {
								resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_AUTH_CHECK_FAIL,
										response);
							} else {
								resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
							}
						}
					}
				});
	}

	/**
	 * Asks the server which parts of the upload are stored; on success the listener gets a
	 * GetBlockUploadStatusResult, otherwise FAILED with the raw response.
	 */
	@Override
	public void getBlockUploadStatus(String upload_id, final IVideoUploadHttpResultListener resultListener) {
		if (resultListener == null) {
			return;
		}
		if (TextUtils.isEmpty(upload_id)) {
			resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, null);
			return;
		}
		// The host is looked up from the upload id, so the id must have been registered with
		// VideoUploadStatusManager for the URL to have a host.
		BaseHTTPRequest blockUploadStatusListRequest = new BlockUploadStatusListRequestV3(
				VideoUploadStatusManager.getUploadHostByUploadId(upload_id), upload_id);
		CTHTTPRequest getBlockUploadStatusRequest = CTHTTPRequest.buildHTTPRequest(
				blockUploadStatusListRequest.getUrl(), blockUploadStatusListRequest,
				GetBlockUploadStatusResponseV3.class);

		getBlockUploadStatusRequest.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
		// Overrides the default method with GET, since this request only reads status.
		getBlockUploadStatusRequest.method(CTHTTPRequest.HTTPMethod.GET);
		CTHTTPClient.getInstance().sendRequest(getBlockUploadStatusRequest,
				new CTHTTPCallback<GetBlockUploadStatusResponseV3>() {
					@Override
					public void onError(CTHTTPError err) {
						if (err != null && (err.statusCode >= 400 && err.statusCode <= 600)) {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, err);
						} else {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, err);
						}
					}

					@Override
					public void onResponse(CTHTTPResponse<GetBlockUploadStatusResponseV3> response) {
						GetBlockUploadStatusResponseV3 responseBean = response.responseBean;
						if (ifRequestSuccess(responseBean)) {
							GetBlockUploadStatusResult result = convertGetBlockUploadStatusResult(responseBean.content);
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, result);
						} else {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
						}
					}
				});
	}

	/**
	 * Asks the server to finish the upload; on success the listener gets the converted completion
	 * info, otherwise FAILED with the raw response.
	 */
	@Override
	public void uploadComplete(String upload_id, boolean is_private, final IVideoUploadHttpResultListener resultListener) {
		if (resultListener == null) {
			return;
		}
		if (TextUtils.isEmpty(upload_id)) {
			resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, null);
			return;
		}
		BaseHTTPRequest uploadCompleteRequest = new UploadCompleteRequestV3(
				VideoUploadStatusManager.getUploadHostByUploadId(upload_id), upload_id);
		CTHTTPRequest uploadCompleteHTTPRequest = CTHTTPRequest.buildHTTPRequest(uploadCompleteRequest.getUrl(),
				uploadCompleteRequest, VideoUploadCompleteResponseV3.class);

		uploadCompleteHTTPRequest.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
		CTHTTPClient.getInstance().sendRequest(uploadCompleteHTTPRequest,
				new CTHTTPCallback<VideoUploadCompleteResponseV3>() {
					@Override
					public void onError(CTHTTPError err) {
						if (err != null && (err.statusCode >= 400 && err.statusCode <= 600)) {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, err);
						} else {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, err);
						}
					}

					@Override
					public void onResponse(CTHTTPResponse<VideoUploadCompleteResponseV3> response) {
						VideoUploadCompleteResponseV3 responseBean = response.responseBean;
						// Auth codes are not singled out here; any non-success body gives FAILED.
						if (ifRequestSuccess(responseBean)) {
							VideoUploadCompleteResponse result = covertVideoUploadCompleteResponse(responseBean.content);
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, result);
						} else {
							resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
						}
					}
				});
	}

	/**
	 * Uploads one block and blocks the calling thread until the server answers or the 120 s
	 * timeouts expire; the result goes to the listener as a VideoBlockUploadStatus with a message.
	 */
	@Override
	public void uploadVideoBlock(final String upload_id, File file, final int part_index,
			final VideoUploadStatusManager.IVideoBlockUploadStatusChangeListener resultListener) {
		if (resultListener == null) {
			return;
		}
		// Parameter errors are reported with the zero-based part_index unchanged, and no request
		// is sent.
		if (file == null || !file.exists() || TextUtils.isEmpty(upload_id) || part_index < 0) {
			resultListener.onStatusChange(upload_id, part_index,
					VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED,
					VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
			return;
		}
		// 分块上传时，part_index从1开始计算
		int converted_part_index = part_index + 1;
		// Failures while reading the block or computing its MD5 also fall into the catch below.
		try {
			// Block data is read by zero-based index, while the URL uses the one-based index; for
			// example, part_index 0 reads the first block and is sent as part 1.
			byte[] dataBytes = VideoUploadFileUtil.getBlockData(file, part_index);
			// 进度监听
			VideoProgressRequestBody videoProgressRequestBody = new VideoProgressRequestBody(
					MediaType.parse("application/json"), dataBytes, new ISingleVideoBlockUploadProgressListener() {
						@Override
						public void onProgress(long total_length_used, long done, long offset, boolean done1) {
							// Progress is keyed by upload id and zero-based part index, matching
							// the status listener.
							VideoUploadStatusManager.updateUploadProgress(upload_id, total_length_used, part_index,
									done, offset, done1);
						}
					});
			// 创建request，POST请求方式
			Request okhttpRequest = new Request.Builder().url(
					VideoUploadUrlUtil.getUploadFileBlockUrlV3(VideoUploadStatusManager.getUploadHostByUploadId(upload_id), upload_id, converted_part_index)).post(
					videoProgressRequestBody).addHeader("Content-MD5", VideoUploadFileUtil.getBlockMD5(dataBytes)).build();
			// Runs synchronously on the calling thread, unlike the other requests, which go
			// through CTHTTPClient callbacks, so the caller must not be the main thread. The
			// response body is closed once it has been handled.
			Response okhttpResponse = okHttpClient.newCall(okhttpRequest).execute();
			String stringBody = null;
			// Only exactly 200 counts as success; any other code, such as 201 or 204, is reported
			// as FAILED with the body text as the message.
			if (okhttpResponse.code() == 200) {
				if (okhttpResponse.body() != null) {
					okhttpResponse.body().close();
				}
				resultListener.onStatusChange(upload_id, part_index,
						VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS, "Success");
			} else {
				stringBody = okhttpResponse.body() == null ? null : okhttpResponse.body().string();
				resultListener.onStatusChange(upload_id, part_index,
						VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED, stringBody);
			}
		} catch (Exception e) {
			// TLS and DNS failures are reported as NETWORK_ERROR; other exceptions, including
			// timeouts and other I/O errors, fall through to FAILED.
			if (e instanceof SSLException || e instanceof UnknownHostException) {
				resultListener.onStatusChange(upload_id, part_index,
						VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_NETWORK_ERROR, e.getMessage());
				return;
			}
			// The exception message becomes the failure detail and may be null.
			resultListener.onStatusChange(upload_id, part_index,
					VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED, e.getMessage());
		}
	}
}
