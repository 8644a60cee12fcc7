/*
 * Carries out the four server calls of a chunked video upload: creating an upload task, asking
 * which blocks the server already holds, asking it to finish the upload (optionally forced), and
 * sending one block's bytes. The first three are sent asynchronously through the shared
 * CTHTTPClient. Each reports a VideoUploadRequestResult code plus a payload whose type depends on
 * that code. Block upload instead uses this class's own OkHttp client and runs synchronously on
 * the caller's thread. It reports through a status-change listener and forwards byte progress to
 * VideoUploadStatusManager.
 */
package ctrip.business.videoupload.http.model;

import android.text.TextUtils;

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
import ctrip.business.videoupload.http.request.BlockUploadStatusListRequest;
import ctrip.business.videoupload.http.request.CreateUploadIdRequest;
import ctrip.business.videoupload.http.request.UploadCompleteRequest;
import ctrip.business.videoupload.http.request.VideoProgressRequestBody;
import ctrip.business.videoupload.http.response.CreateUploadIdResponse;
import ctrip.business.videoupload.http.response.GetBlockUploadStatusResponse;
import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.business.videoupload.listener.ISingleVideoBlockUploadProgressListener;
import ctrip.business.videoupload.manager.VideoUploadStatusManager;
import ctrip.business.videoupload.util.VideoUploadFileUtil;
import ctrip.business.videoupload.util.VideoUploadUrlUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class VideoUploadHttpModel implements IVideoUploadHttpModel{

    /**
     * Milliseconds, so 120 seconds; used as the connect, read and write timeout of the
     * block-upload client.
     */
    public static final int kMaxTimeout = 120 * 1000;
    /**
     * Built once by the constructor and shared by every uploadVideoBlock call on this instance;
     * the CTHTTPClient requests do not use it.
     */
    private OkHttpClient okHttpClient;

    public VideoUploadHttpModel( ){
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(kMaxTimeout , TimeUnit.MILLISECONDS);
        builder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);

        // Keeps up to 15 idle connections, each dropped after 60 seconds without use, so
        // back-to-back block posts can reuse sockets.
        ConnectionPool pool = new ConnectionPool(15, 60 * 1000, TimeUnit.MILLISECONDS );
        builder.connectionPool( pool);
        // Limiting the client to HTTP/1.1 means block posts running at the same time each need
        // their own connection, which the pool above then reuses.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        okHttpClient = builder.build();
    }

    /**
     * Copies the response fields one by one into the result type handed to listeners. A null
     * response gives null, though the only caller passes a non-null bean.
     */
    private GetBlockUploadStatusResult convertGetBlockUploadStatusResult(GetBlockUploadStatusResponse response) {
        if (response == null) {
            return null;
        }
        GetBlockUploadStatusResult result = new GetBlockUploadStatusResult();
        result.total_size = response.total_size;
        result.part_size = response.part_size;
        result.parts = response.parts;
        result.complete = response.complete;
        result.info = response.info;
        return result;
    }

    /**
     * A fresh config is made for each request, and sendWhenAppIsBackground is set on it.
     */
    private BadNetworkConfig initVideoUploadBadNetworkConfig() {
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.sendWhenAppIsBackground = true;
        return badNetworkConfig;
    }


    /**
     * 创建上传任务
     *
     * @param filename       文件名
     * @param contentLength  文件长度
     * @param partSize       视频切分时每块的大小
     * @param resultListener 结果监听
     */
    @Override
    public void createUploadId(String filename, long contentLength, long partSize, final IVideoUploadHttpResultListener resultListener) {
        // With no listener there is nobody to receive the outcome, so the method returns without
        // sending anything.
        if(resultListener == null){
            return;
        }
        // Only negative sizes are rejected; zero passes. For example, contentLength -1 reports
        // FAILED with a null payload, and no request is sent.
        if(TextUtils.isEmpty(filename) || contentLength < 0 || partSize < 0){
            resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED,null);
            return ;
        }
        CreateUploadIdRequest createUploadIdRequest = new CreateUploadIdRequest(filename , contentLength , partSize);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(createUploadIdRequest.getUrl(), createUploadIdRequest, CreateUploadIdResponse.class);
        request.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<CreateUploadIdResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                // Error codes 400 through 600 count as a server-side failure; for example 404
                // gives FAILED. A null error or any other status code gives NETWORK_ERROR. Both
                // cases pass the error object on as the payload.
                if(error != null && error.statusCode >= 400 && error.statusCode <= 600){
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, error);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, error);
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<CreateUploadIdResponse> response) {
                CreateUploadIdResponse responseBean = response.responseBean;
                // Success needs a non-empty uploadid and carries a CreateUploadIdResult. Otherwise
                // FAILED carries the raw CTHTTPResponse, so listeners must check the code before
                // casting the data.
                if(responseBean != null && !TextUtils.isEmpty(responseBean.uploadid)){
                    CreateUploadIdResult result = new CreateUploadIdResult(responseBean.uploadid,null);
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, result);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
                }
            }
        });
    }

    /**
     * 查询视频分块上传状态
     *
     * @param uploadId       任务ID
     * @param resultListener 结果监听
     */
    @Override
    public void getBlockUploadStatus(final String uploadId, final IVideoUploadHttpResultListener resultListener) {
        // Same early return as createUploadId: nothing is sent when no listener is given.
        if(null == resultListener){
            return;
        }
        if(TextUtils.isEmpty(uploadId)){
            resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, null);
            return;
        }
        BlockUploadStatusListRequest blockUploadStatusListRequest = new BlockUploadStatusListRequest(uploadId);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(blockUploadStatusListRequest.getUrl(), blockUploadStatusListRequest, GetBlockUploadStatusResponse.class);
        request.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
        // Only this request is switched to GET; the other two CTHTTPClient requests keep the
        // builder's default method.
        request.method(CTHTTPRequest.HTTPMethod.GET);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<GetBlockUploadStatusResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                // Same status split as createUploadId: 400 to 600 gives FAILED, anything else
                // gives NETWORK_ERROR.
                if(error != null && error.statusCode >= 400 && error.statusCode <= 600){
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, error);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, error);
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<GetBlockUploadStatusResponse> response) {
                GetBlockUploadStatusResponse responseBean = response.responseBean;
                // Any non-null bean counts as success, even one with no parts or complete unset.
                // Judging what to upload next is left to the listener.
                if(responseBean != null){
                    GetBlockUploadStatusResult result = convertGetBlockUploadStatusResult(responseBean);
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, result);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
                }
            }
        });
    }

    /**
     * 视频切片上传完成
     *
     * @param uploadId       任务ID
     * @param forceFinish    强制合并结束
     * @param resultListener 结果监听
     */
    @Override
    public void uploadComplete(final String uploadId, boolean forceFinish, final IVideoUploadHttpResultListener resultListener) {
        // Without a listener nothing is sent; an empty uploadId is reported as FAILED before any
        // request goes out.
        if(null == resultListener){
            return;
        }
        if(TextUtils.isEmpty(uploadId)){
            resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, null);
            return;
        }
        // The request takes the flag as an int: true becomes 1 and false becomes 0.
        int force = forceFinish?1:0;
        UploadCompleteRequest uploadCompleteRequest = new UploadCompleteRequest(uploadId,force);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(uploadCompleteRequest.getUrl(), uploadCompleteRequest, VideoUploadCompleteResponse.class);
        request.setBadNetworkConfig(initVideoUploadBadNetworkConfig());
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<VideoUploadCompleteResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                if(error != null && error.statusCode >= 400 && error.statusCode <= 600){
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, error);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_NETWORK_ERROR, error);
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<VideoUploadCompleteResponse> response) {
                VideoUploadCompleteResponse responseBean = response.responseBean;
                if(responseBean != null){
                    // Unlike the other two calls, the response bean itself is the success payload,
                    // with no conversion.
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_SUCCESS, responseBean);
                }else{
                    resultListener.onResult(VideoUploadRequestResult.DATA_REQUEST_RESULT_FAILED, response);
                }
            }
        });
    }

    /**
     * 上传视频块
     *
     * @param uploadId       任务ID
     * @param videoFile      视频文件
     * @param blockIndex     需要上传的分块 Index
     * @param statusListener 分块上传结果监听
     */
    @Override
    public void uploadVideoBlock(final String uploadId, File videoFile, final int blockIndex, final VideoUploadStatusManager.IVideoBlockUploadStatusChangeListener statusListener) {
        // Without a status listener the block is neither read nor sent.
        if(null == statusListener){
            return;
        }
        // Bad input is reported as FAILED with the parameter-error detail, passing back the
        // uploadId and blockIndex exactly as received.
        if(null == videoFile || !videoFile.exists() || TextUtils.isEmpty(uploadId) || blockIndex < 0){
            statusListener.onStatusChange(uploadId, blockIndex, VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED, VideoFileUploadErrorMessage.VIDEO_FILE_UPLOAD_ERROR_MESSAGE_PARAM_ERROR.errorDetail);
            return;
        }
        // Block indexes start at 0, but the URL carries partNumber = blockIndex + 1; for example,
        // block 0 is sent as part 1.
        int partNumber = blockIndex + 1;
        try {
            // The whole block is read into memory. The same bytes are then both posted and hashed
            // for the MD5 in the URL, so the checksum matches the body.
            byte[] bytes = VideoUploadFileUtil.getBlockData(videoFile, blockIndex);
            // Each progress tick is forwarded to VideoUploadStatusManager under this uploadId and
            // blockIndex, so the manager can sum progress across blocks.
            VideoProgressRequestBody progressRequestBody = new VideoProgressRequestBody(MediaType.parse("application/json"), bytes, new ISingleVideoBlockUploadProgressListener() {
                @Override
                public void onProgress(long totalBytes, long remainingBytes, long current, boolean done) {
                    VideoUploadStatusManager.updateUploadProgress(uploadId,totalBytes,blockIndex,remainingBytes,current,done);
                }
            });
            Request request = new Request.Builder()
                    .url(VideoUploadUrlUtil.getUploadFileBlockUrl(uploadId, partNumber, VideoUploadFileUtil.getBlockMD5(bytes)))
                    .post(progressRequestBody)
                    .build();
            final Call call = okHttpClient.newCall(request);
            // execute() blocks the calling thread until a response arrives or a 120-second timeout
            // runs out, so this method must be called off the Android main thread.
            Response response = call.execute();

            // Only exactly 200 counts as stored; any other code, for example 201 or 500, takes the
            // failure branch.
            if(response != null && response.code() == 200){
                response.close();
                statusListener.onStatusChange(uploadId, blockIndex, VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_SUCCESS, "Success");
            }else{
                // On failure the response body text, when present, becomes the error message
                // passed to the listener.
                statusListener.onStatusChange(uploadId, blockIndex, VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED, response != null && response.body() != null ? response.body().string() : null);
            }
        } catch (Exception e) {
            // Only SSL and unknown-host errors are classed as network errors. Timeouts, other I/O
            // errors and failures while reading the file are all reported as FAILED.
            if(e instanceof SSLException || e instanceof UnknownHostException){
                statusListener.onStatusChange(uploadId, blockIndex, VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_NETWORK_ERROR, e.getMessage());
            }else{
                statusListener.onStatusChange(uploadId,blockIndex,VideoBlockUploadStatus.VIDEO_BLOCK_UPLOAD_STATUS_FAILED,e.getMessage());
            }
        }
    }


}
