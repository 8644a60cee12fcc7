/*
 * Exposes video upload, video compression and their cancellation to React Native pages as plugin
 * methods. Each method turns the JS argument map into a VideoUploadParam and pulls out bizType,
 * channel and filePath. It hands them to the task or editor manager singleton together with an
 * anonymous listener. Intermediate progress is pushed out as named events through
 * VideoUploadEventSentManager, tagged with the same three identifiers so JS can tell concurrent
 * jobs apart. Final outcomes go back once through the method's own Callback.
 */
package ctrip.business.videoupload.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.bean.VideoUploadCancelResult;
import ctrip.business.videoupload.bean.VideoUploadParam;
import ctrip.business.videoupload.manager.VideoUploadEditorManager;
import ctrip.business.videoupload.manager.VideoUploadEventSentManager;
import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.business.videoupload.manager.VideoUploadTaskManager;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

/**
 * The class holds no state of its own; all job bookkeeping lives in the manager singletons, so
 * calls from different pages for the same bizType, channel and filePath reach the same job.
 */
public class CRNVideoUploadPlugin implements CRNPlugin {

    /**
     * Starts an upload. The Callback answers only the final outcome; all other updates travel as
     * events carrying bizType, channel and filePath.
     */
    @CRNPluginMethod("addVideoUploadTask")
    public void addVideoUploadTask(Activity activity, final String function, ReadableMap map, final Callback callback) {
        if (null != map) {
            final VideoUploadParam uploadParam = ReactNativeJson.convertToPOJO(map, VideoUploadParam.class);
            // If the map cannot be converted, the method returns without invoking the callback, so
            // the JS caller gets no reply at all.
            if (null == uploadParam) {
                return;
            }
            final String bizType = uploadParam.getBizType();
            final String channel = uploadParam.getChannel();
            final String filePath = uploadParam.getFilePath();
            final long maxUploadSize = uploadParam.getMaxUploadSize();
            // The listener captures the final locals, so every event it emits names the job that
            // produced it.
            VideoUploadTaskManager.getInstance().addVideoUploadTask(bizType, channel, filePath, maxUploadSize, new VideoUploadManager.IVideoUploadListener() {
                @Override
                public <T> void onUploadStatusChange(final VideoFileUploadStatus status, final T data) {
                    try {
                        JSONObject statusObj = new JSONObject();
                        // A null status leaves the "status" key out instead of writing a null
                        // value.
                        if (status != null) {
                            statusObj.put("status", status.message);
                        }
                        if (data != null) {
                            // The payload is serialized with fastjson into a string, so JS
                            // receives "data" as JSON text that it must parse itself.
                            statusObj.put("data", JSON.toJSONString(data));
                        }
                        // Only the two terminal statuses reach the callback, because a React
                        // Native Callback may be invoked just once. A failed upload still uses the
                        // success map, and the outcome can only be read from the "status" field.
                        if (status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS || status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED) {
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(statusObj));

                        }
                        // Every status, terminal ones included, is also broadcast as an event. A
                        // terminal status therefore reaches JS twice: through the callback and as
                        // an event.
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoUploadStatusChange", statusObj,bizType,channel,filePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUploadProgressChange(long bytesWritten, long contentLength, boolean complete) {
                    try {
                        JSONObject progressDicObj = new JSONObject();
                        progressDicObj.put("bytesWritten", bytesWritten);
                        progressDicObj.put("contentLength", contentLength);
                        // The flag is sent as the string "1" or "0", not as a JSON boolean.
                        progressDicObj.put("complete", complete ? "1" : "0");
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoUploadProgressChange", progressDicObj,bizType,channel,filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSingleBlockUploadProgressChange(int blockIndex, long bytesWritten, long contentLength, boolean complete) {
                    try {
                        JSONObject blockProgressObj = new JSONObject();
                        blockProgressObj.put("blockIndex", blockIndex);
                        blockProgressObj.put("bytesWritten", bytesWritten);
                        blockProgressObj.put("contentLength", contentLength);
                        blockProgressObj.put("complete", complete ? "1" : "0");
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onSingleBlockUploadProgressChange", blockProgressObj, bizType, channel, filePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoEditorProgressChange(float progress, boolean complete) {
                    try {
                        JSONObject progressJsonObj = new JSONObject();
                        progressJsonObj.put("progress", progress);
                        progressJsonObj.put("complete", complete ? "1" : "0");
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoEditorProgressChange", progressJsonObj, bizType, channel, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Only a null map gets a failure reply; when the callback is also null, the call does
            // nothing.
            if (null != callback) {
                callback.invoke(CRNPluginManager.buildFailedMap(function, "Params Cant be Null!"));
            }
        }
    }

    /**
     * Asks the task manager to cancel the upload that matches bizType, channel and filePath, and
     * answers through the callback when the manager reports back.
     */
    @CRNPluginMethod("cancelCurrentVideoUpload")
    public void cancelCurrentVideoUpload(Activity activity, final String function, ReadableMap map, final Callback callback) {
        if (null != map) {
            final VideoUploadParam videoUploadParam = ReactNativeJson.convertToPOJO(map, VideoUploadParam.class);
            if (null == videoUploadParam) {
                return;
            }
            String bizType = videoUploadParam.getBizType();
            String channel = videoUploadParam.getChannel();
            String filePath = videoUploadParam.getFilePath();
            VideoUploadTaskManager.getInstance().cancelCurrentVideoUpload(bizType, channel, filePath, new VideoUploadManager.IVideoUploadCancelListener() {
                @Override
                public void onCancelResult(VideoUploadCancelResult videoUploadCancelResult, String cancelResultMsg) {
                    try {
                        JSONObject cancelJsonObj = new JSONObject();
                        if (null != videoUploadCancelResult) {
                            cancelJsonObj.put("result", videoUploadCancelResult.message);
                        }
                        // An empty or null message is left out, so "data" exists only when the
                        // manager returned text.
                        if (!TextUtils.isEmpty(cancelResultMsg)) {
                            cancelJsonObj.put("data", cancelResultMsg);
                        }
                        // The callback always gets the success map; whether the cancel actually
                        // worked can only be read from "result".
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(cancelJsonObj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            if (null != callback) {
                callback.invoke(CRNPluginManager.buildFailedMap(function, "Params Cant be Null!"));
            }
        }
    }

    /**
     * Compresses the video at filePath through the editor manager. Start and progress are sent as
     * events, and the callback answers once with the result.
     */
    @CRNPluginMethod("compressVideo")
    public void compressVideo(Activity activity, final String function, ReadableMap map, final Callback callback) {
        if (null != map) {
            final VideoUploadParam videoUploadParam = ReactNativeJson.convertToPOJO(map, VideoUploadParam.class);
            if (null == videoUploadParam) {
                return;
            }
            final String bizType = videoUploadParam.getBizType();
            final String channel = videoUploadParam.getChannel();
            final String filePath = videoUploadParam.getFilePath();
            VideoUploadEditorManager.getInstance().compressVideo(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorListener() {
                @Override
                public void onEditorStart() {
                    // The start event carries an empty object; the identifiers passed alongside it
                    // are its only content.
                    VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoEditorStart", new JSONObject(), bizType, channel, filePath);
                }

                @Override
                public <T> void onEditorResult(VideoEditorResult videoEditorResult, T compressResult) {
                    try {
                        JSONObject compressResultObj = new JSONObject();
                        //压缩结果状态
                        if (null != videoEditorResult) {
                            compressResultObj.put("result", videoEditorResult.message);
                        }
                        //压缩文件结果，string
                        if (null != compressResult) {
                            compressResultObj.put("data", JSON.toJSONString(compressResult));
                        }
                        // The single callback reply is sent for every editor result, and the
                        // outcome sits in "result".
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(compressResultObj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEditorProgress(float progress, boolean complete) {
                    try {
                        JSONObject editorProgressObj = new JSONObject();
                        editorProgressObj.put("progress", progress);
                        editorProgressObj.put("complete", complete ? "1" : "0");
                        // Uses the same event name as editor progress during an upload, so one JS
                        // listener receives both and must tell them apart by the identifiers.
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoEditorProgressChange", editorProgressObj, bizType, channel, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.invoke(CRNPluginManager.buildFailedMap(function, "Params Cant be Null!"));
            }
        }
    }

    /**
     * Cancels a running compression through the editor manager's cancelEditor and returns its
     * result through the callback.
     */
    @CRNPluginMethod("cancelCurrentVideoCompress")
    public void cancelCurrentVideoCompress(Activity activity, final String function, ReadableMap map, final Callback callback) {
        if (null != map) {
            final VideoUploadParam videoUploadParam = ReactNativeJson.convertToPOJO(map, VideoUploadParam.class);
            if (null == videoUploadParam) {
                return;
            }
            String bizType = videoUploadParam.getBizType();
            String channel = videoUploadParam.getChannel();
            String filePath = videoUploadParam.getFilePath();
            VideoUploadEditorManager.getInstance().cancelEditor(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorCancelListener() {
                @Override
                public void onCancelResult(VideoEditorCancelResult videoEditorCancelResult, String data) {
                    try {
                        JSONObject cancelCompressJsonObj = new JSONObject();
                        if (null != videoEditorCancelResult) {
                            cancelCompressJsonObj.put("result", videoEditorCancelResult.message);
                        }
                        if (!TextUtils.isEmpty(data)) {
                            cancelCompressJsonObj.put("data", data);
                        }
                        // Like the upload cancel, this always replies with the success map, and
                        // the outcome is in "result".
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(cancelCompressJsonObj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.invoke(CRNPluginManager.buildFailedMap(function, "Params Cant be Null!"));
            }
        }
    }

    @Override
    public String getPluginName() {
        return "VideoSplitUpload";
    }
}
