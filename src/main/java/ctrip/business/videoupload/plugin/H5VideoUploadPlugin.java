/*
 * Offers the same upload, compression and cancel operations to web pages through methods exposed
 * to JavaScript. Each method parses the raw command string with H5URLCommand, reads bizType,
 * channel and filePath from its arguments and starts the matching manager call. Intermediate
 * progress goes out as events through VideoUploadEventSentManager. Final results are posted
 * through the inherited mHandler, which then runs callBackToH5 with the command's callback tag.
 * Errors from parsing or from building a reply are only logged, and the page then receives no
 * answer.
 */
package ctrip.business.videoupload.plugin;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.business.videoupload.bean.VideoEditorCancelResult;
import ctrip.business.videoupload.bean.VideoEditorResult;
import ctrip.business.videoupload.bean.VideoFileUploadStatus;
import ctrip.business.videoupload.bean.VideoUploadCancelResult;
import ctrip.business.videoupload.manager.VideoUploadEditorManager;
import ctrip.business.videoupload.manager.VideoUploadEventSentManager;
import ctrip.business.videoupload.manager.VideoUploadManager;
import ctrip.business.videoupload.manager.VideoUploadTaskManager;

import org.json.JSONObject;

/**
 * Each call parses its own command, and the callback tag comes from that command, so replies from
 * concurrent calls go back to the right page callback.
 */
public class H5VideoUploadPlugin extends H5Plugin {

    public String TAG = "VideoSplitUpload_a";

    /**
     * Starts an upload for a web page. Only the final status goes back to the page's callback;
     * everything else is sent as an event.
     */
    @JavascriptInterface
    public void addVideoUploadTask(String clientCommand) {
        try {
            // The command must stay final because the listener later reads its callback tag, after
            // this method has returned.
            final H5URLCommand cmd = new H5URLCommand(clientCommand);
            JSONObject params = cmd.getArgumentsDict();
            // When the command has no arguments, nothing is started and nothing is answered.
            if (null != params) {
                // optString and optLong do not throw on missing keys, so this method always starts
                // a task. The other methods use getString and give up instead.
                final String bizType = params.optString("bizType");
                final String channel = params.optString("channel");
                final String filePath = params.optString("filePath");
                // A missing or non-numeric maxUploadSize becomes 0 here.
                long maxUploadSize = params.optLong("maxUploadSize");
                VideoUploadTaskManager.getInstance().addVideoUploadTask(bizType, channel, filePath, maxUploadSize, new VideoUploadManager.IVideoUploadListener() {
                    @Override
                    public <T> void onUploadStatusChange(final VideoFileUploadStatus status, final T data) {
                        try {
                            final JSONObject statusObj = new JSONObject();
                            if (status != null) {
                                statusObj.put("status", status.message);
                            }
                            if (data != null) {
                                statusObj.put("data", JSON.toJSONString(data));
                            }
                            // Only success or failure is answered to the page; all other statuses
                            // reach JS only as events.
                            if (status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_SUCCESS || status == VideoFileUploadStatus.VIDEO_FILE_UPLOAD_STATUS_FAILED) {
                                // The reply is queued on mHandler instead of running on the
                                // listener's thread. statusObj is final so the Runnable can
                                // capture it.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBackToH5(cmd.getCallbackTagName(), statusObj);
                                    }
                                });
                            }

                            // The status event is sent for every status, independently of the
                            // posted reply.
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage("crn", "onVideoUploadStatusChange", statusObj, bizType, channel, filePath);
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
                            // complete is encoded as the string "1" or "0", as in the other
                            // progress payloads.
                            progressDicObj.put("complete", complete ? "1" : "0");
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage("hybrid", "onVideoUploadProgressChange", progressDicObj, bizType, channel, filePath);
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
                            // Block progress carries blockIndex so the page can track each block
                            // separately.
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage("hybrid", "onSingleBlockUploadProgressChange", blockProgressObj, bizType, channel, filePath);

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
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage("hybrid", "onVideoEditorProgressChange", progressJsonObj, bizType, channel, filePath);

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

    @JavascriptInterface
    public void cancelCurrentVideoUpload(String clientCommand) {
        try {
            final H5URLCommand cmd = new H5URLCommand(clientCommand);
            JSONObject params = cmd.getArgumentsDict();
            if (null != params) {
                // getString throws JSONException when a key is missing. The outer catch then
                // swallows it, and no cancel happens and no reply is sent.
                String bizType = params.getString("bizType");
                final String channel = params.getString("channel");
                final String filePath = params.getString("filePath");
                VideoUploadTaskManager.getInstance().cancelCurrentVideoUpload(bizType, channel, filePath, new VideoUploadManager.IVideoUploadCancelListener() {
                    @Override
                    public void onCancelResult(VideoUploadCancelResult videoUploadCancelResult, String data) {
                        try {
                            final JSONObject cancelJsonObj = new JSONObject();
                            if (null != videoUploadCancelResult) {
                                cancelJsonObj.put("result", videoUploadCancelResult.message);
                            }
                            if (!TextUtils.isEmpty(data)) {
                                cancelJsonObj.put("data", data);
                            }
                            // Every cancel result is answered, whatever its outcome, through
                            // mHandler with this command's callback tag.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), cancelJsonObj);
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

    @JavascriptInterface
    public void compressVideo(String clientCommand) {
        try {
            final H5URLCommand cmd = new H5URLCommand(clientCommand);
            JSONObject params = cmd.getArgumentsDict();
            if (null != params) {
                // All three keys are required; if one is missing, getString throws before
                // compression starts.
                final String bizType = params.getString("bizType");
                final String channel = params.getString("channel");
                final String filePath = params.getString("filePath");
                VideoUploadEditorManager.getInstance().compressVideo(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorListener() {
                    @Override
                    public void onEditorStart() {
                        // The start event has an empty payload; bizType, channel and filePath
                        // identify which job started.
                        VideoUploadEventSentManager.sendVideoUploadProgressMessage("hybrid", "onVideoEditorStart", new JSONObject(), bizType, channel, filePath);
                    }

                    @Override
                    public void onEditorProgress(float progress, boolean complete) {
                        try {
                            JSONObject editorProgressObj = new JSONObject();
                            editorProgressObj.put("progress", progress);
                            editorProgressObj.put("complete", complete ? "1" : "0");
                            VideoUploadEventSentManager.sendVideoUploadProgressMessage("hybrid", "onVideoEditorProgressChange", editorProgressObj, bizType, channel, filePath);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public <T> void onEditorResult(VideoEditorResult videoEditorResult, T compressResult) {
                        try {
                            final JSONObject compressResultObj = new JSONObject();
                            if (null != videoEditorResult) {
                                compressResultObj.put("result", videoEditorResult.message);
                            }
                            if (null != compressResult) {
                                compressResultObj.put("data", JSON.toJSONString(compressResult));
                            }
                            // The result is posted for every editor outcome, success or not; the
                            // page reads "result" to tell which.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), compressResultObj);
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

    @JavascriptInterface
    public void cancelCurrentVideoCompress(String clientCommand) {
        try {
            final H5URLCommand cmd = new H5URLCommand(clientCommand);
            JSONObject params = cmd.getArgumentsDict();
            if (null != params) {
                String bizType = params.getString("bizType");
                final String channel = params.getString("channel");
                final String filePath = params.getString("filePath");
                // Cancels the matching compression; as in cancelCurrentVideoUpload, missing keys
                // end the call silently.
                VideoUploadEditorManager.getInstance().cancelEditor(bizType, channel, filePath, new VideoUploadEditorManager.IVideoEditorCancelListener() {
                    @Override
                    public void onCancelResult(VideoEditorCancelResult videoEditorCancelResult, String data) {
                        try {
                            final JSONObject cancelCompressJsonObj = new JSONObject();
                            if (null != videoEditorCancelResult) {
                                cancelCompressJsonObj.put("result", videoEditorCancelResult.message);
                            }
                            if (!TextUtils.isEmpty(data)) {
                                cancelCompressJsonObj.put("data", data);
                            }
                            // The reply is posted through mHandler, so callBackToH5 runs on that
                            // handler's thread rather than the editor's.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(cmd.getCallbackTagName(), cancelCompressJsonObj);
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
