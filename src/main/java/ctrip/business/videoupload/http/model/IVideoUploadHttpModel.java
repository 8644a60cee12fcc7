package ctrip.business.videoupload.http.model;

import ctrip.business.videoupload.bean.VideoUploadRequestResult;
import ctrip.business.videoupload.manager.VideoUploadStatusManager;

import java.io.File;

/**
 * Network layer for chunked video upload: create an upload task, upload blocks, query block
 * status, then merge. Every call reports through a listener rather than a return value.
 */
public interface IVideoUploadHttpModel {
    /**
     * The type of data depends on the result: a bean on success, otherwise an error or raw
     * response object, or null.
     */
    interface IVideoUploadHttpResultListener{
        <T> void onResult(VideoUploadRequestResult result,T data);
    }

    /**
     * 创建上传任务
     * @param filename       文件名
     * @param contentLength  文件长度
     * @param partSize       视频切分时每块的大小
     * @param resultListener 结果监听
     */
    void createUploadId(final String filename, final long contentLength, final long partSize, final IVideoUploadHttpResultListener resultListener);

    /**
     * 查询视频分块上传状态
     * @param uploadId       任务ID
     * @param resultListener 结果监听
     */
    void getBlockUploadStatus(final String uploadId, final IVideoUploadHttpResultListener resultListener);

    /**
     * 视频切片上传完成
     * @param uploadId       任务ID
     * @param forceFinish    强制合并结束
     * @param resultListener 结果监听
     */
    void uploadComplete(final String uploadId, boolean forceFinish, IVideoUploadHttpResultListener resultListener);

    /**
     * 上传视频块
     * @param uploadId        任务ID
     * @param videoFile       视频文件
     * @param blockIndex      需要上传的分块 Index
     * @param statusListener  分块上传结果监听
     */
    void uploadVideoBlock(final String uploadId, final File videoFile, final int blockIndex, final VideoUploadStatusManager.IVideoBlockUploadStatusChangeListener statusListener);
}
