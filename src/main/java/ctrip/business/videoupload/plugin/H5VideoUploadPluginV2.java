/*
 * Bridges an H5 page's JavaScript calls to the native video compression and chunked upload
 * managers. Each JavascriptInterface method parses its URL-style command into an arguments object,
 * reads bizType, channel and filePath, and hands them with an anonymous listener to
 * VideoUploadEditorManager or VideoUploadTaskManager. Listeners answer the page in two ways:
 * one-shot results go to the command's callback tag through mHandler and callBackToH5, while
 * progress and status updates are broadcast as named "hybrid" events via
 * VideoUploadEventSentManager. Each event carries the same three keys so the page can match it to
 * a file. Every exception is caught and printed, so a malformed command ends with no reply to the
 * page.
 */
package ctrip.business.videoupload.plugin;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.bean.VideoUploadCancelResult;
import ctrip.business.videoupload.manager.VideoUploadEditorManager;
import ctrip.business.videoupload.manager.VideoUploadEventSentManager;
import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.business.videoupload.manager.VideoUploadTaskManager;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class H5VideoUploadPluginV2 extends H5Plugin {
    public String TAG = "VideoSplitUpload_a";

    /**
     * 压缩视频
     *
     * @param url 链接
     */
    @JavascriptInterface
    public void compressVideo(String url) {
        try {
            // The command is final because every listener below captures it, and reads its
            // callback tag name only when the result arrives later.
            final H5URLCommand cmd = new H5URLCommand(url);
            JSONObject argumentsObject = cmd.getArgumentsDict();
            // With no arguments object, nothing is started and no callback is ever sent.
            if (argumentsObject != null) {
                // getString throws if a key is absent, which jumps to the outer catch, so all
                // three keys are required here; addVideoUploadTask reads them with optString
                // instead.
                String bizType = argumentsObject.getString("bizType");
                String channel = argumentsObject.getString("channel");
                String filePath = argumentsObject.getString("filePath");
                // The final result goes back once through the callback tag, while start and
                // progress are broadcast as events, so the page must listen for onVideoEditorStart
                // and onVideoEditorProgressChange separately.
                VideoUploadEditorManager.getInstance().compressVideo(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorListener() {
                    @Override
                    public void onEditorStart() {
                        // Start carries an empty payload; only the bizType, channel and filePath
                        // arguments tell the page which compression began.
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                "hybrid",
                                "onVideoEditorStart", new JSONObject(),
                                bizType, channel, filePath);
                    }

                    @Override
                    public <T> void onEditorResult(VideoEditorResult result, T videoEditorResponse) {
                        try {
                            // Either field may be left out: a null result omits "result", and a
                            // null response omits "data", which otherwise holds the response
                            // serialized by fastjson into a JSON string, so the page has to parse
                            // it a second time.
                            final JSONObject jsonObject = new JSONObject();
                            if (result != null) {
                                jsonObject.put("result", result.message);
                            }
                            if (videoEditorResponse != null) {
                                jsonObject.put("data", JSON.toJSONString(videoEditorResponse));
                            }
                            // The reply is posted to the inherited mHandler instead of calling
                            // callBackToH5 on the listener's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEditorProgress(float progress, boolean success) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("progress", progress);
                            // "complete" is sent as the string "1" or "0", not as a JSON boolean,
                            // the same as in the upload events below.
                            jsonObject.put("complete", success ? "1" : "0");
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                    "hybrid",
                                    "onVideoEditorProgressChange", jsonObject,
                                    bizType, channel, filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消当前视频压缩
     *
     * @param params 链接
     */
    @JavascriptInterface
    public void cancelCurrentVideoCompress(String params) {
        try {
            // Parsing is the same as in compressVideo; the same three keys identify which
            // compression to cancel.
            final H5URLCommand cmd = new H5URLCommand(params);
            JSONObject argumentsObject = cmd.getArgumentsDict();
            if (argumentsObject != null) {
                String bizType = argumentsObject.getString("bizType");
                String channel = argumentsObject.getString("channel");
                String filePath = argumentsObject.getString("filePath");
                // The cancel outcome is reported only through the callback tag, with no broadcast
                // event.
                VideoUploadEditorManager.getInstance().cancelEditor(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorCancelListener() {
                    @Override
                    public void onCancelResult(VideoEditorCancelResult result, String msg) {
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            if (result != null) {
                                jsonObject.put("result", result.message);
                            }
                            // A null or empty message is left out of the reply rather than sent as
                            // an empty "data" field.
                            if (!TextUtils.isEmpty(msg)) {
                                jsonObject.put("data", msg);
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加视频上传任务
     *
     * @param params 链接
     */
    @JavascriptInterface
    public void addVideoUploadTask(String params) {
        try {
            final H5URLCommand cmd = new H5URLCommand(params);
            JSONObject argumentsObject = cmd.getArgumentsDict();
            if (argumentsObject != null) {
                // optString and optLong never throw for absent keys, so unlike the other methods
                // the task is handed to the manager even with incomplete arguments; a missing
                // maxUploadSize arrives as 0.
                final String bizType = argumentsObject.optString("bizType");
                final String channel = argumentsObject.optString("channel");
                final String filePath = argumentsObject.optString("filePath");
                final long maxUploadSize = argumentsObject.optLong("maxUploadSize");
                // The listener splits its traffic. Whole-file progress, per-block progress and
                // editor progress go out only as events. Status changes always go out as events,
                // and terminal states also produce the single callback reply.
                VideoUploadTaskManager.getInstance().addVideoUploadTask(bizType, channel, filePath, maxUploadSize, new VideoUploadManager.IVideoUploadListener() {
                    @Override
                    public void onUploadProgressChange(long bytesWritten, long contentLength, boolean isComplete) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Raw byte counts are sent rather than a percentage, so the page
                            // computes the ratio itself.
                            jsonObject.put("bytesWritten", bytesWritten);
                            jsonObject.put("contentLength", contentLength);
                            jsonObject.put("complete", isComplete ? "1" : "0");

                            VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                    "hybrid",
                                    "onVideoUploadProgressChange", jsonObject,
                                    bizType, channel, filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSingleBlockUploadProgressChange(int blockIndex, long bytesWritten, long contentLength, boolean isComplete) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // blockIndex tells the page which chunk these byte counts belong to.
                            jsonObject.put("blockIndex", blockIndex);
                            jsonObject.put("bytesWritten", bytesWritten);
                            jsonObject.put("contentLength", contentLength);
                            jsonObject.put("complete", isComplete ? "1" : "0");

                            VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                    "hybrid",
                                    "onSingleBlockUploadProgressChange", jsonObject,
                                    bizType, channel, filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public <T> void onUploadStatusChange(VideoFileUploadStatus status, T videoFileUploadResultResponse) {
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            if (status != null) {
                                jsonObject.put("status", status.message);
                            }
                            if (videoFileUploadResultResponse != null) {
                                jsonObject.put("data", JSON.toJSONString(videoFileUploadResultResponse));
                            }
                            // Only SUCCESS and FAILED answer the page's callback; every other
                            // state is reported only through the event below, which is sent for
                            // the terminal states as well.
                            if (status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS
                                    || status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                    }
                                });
                            }

                            VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                    "hybrid",
                                    "onVideoUploadStatusChange", jsonObject,
                                    bizType, channel, filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Editor progress raised during an upload task uses the same event name and
                    // payload shape as compressVideo's progress, so the page can handle both with
                    // one listener.
                    @Override
                    public void onVideoEditorProgressChange(float progress, boolean isComplete) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("progress", progress);
                            jsonObject.put("complete", isComplete ? "1" : "0");
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage(
                                    "hybrid",
                                    "onVideoEditorProgressChange", jsonObject,
                                    bizType, channel, filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消上传
     *
     * @param params 链接
     */
    @JavascriptInterface
    public void cancelCurrentVideoUpload(String params) {
        try {
            // Cancelling an upload mirrors cancelCurrentVideoCompress: getString makes all three
            // keys required, and the outcome returns only through the callback tag.
            final H5URLCommand cmd = new H5URLCommand(params);
            JSONObject argumentsObject = cmd.getArgumentsDict();
            if (argumentsObject != null) {
                String bizType = argumentsObject.getString("bizType");
                String channel = argumentsObject.getString("channel");
                String filePath = argumentsObject.getString("filePath");
                VideoUploadTaskManager.getInstance().cancelCurrentVideoUpload(bizType, channel, filePath, new VideoUploadManager.IVideoUploadCancelListener() {
                    @Override
                    public void onCancelResult(VideoUploadCancelResult result, String msg) {
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            if (result != null) {
                                jsonObject.put("result", result.message);
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                jsonObject.put("data", msg);
                            }
                            // Like every other reply in this class, it goes through mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
