/*
 * Exposes image and video utilities to React Native under the plugin name "Image": converting a
 * local image to Base64, uploading images and uploading videos. Each bridge method turns the
 * JavaScript map into a parameter object and hands the work to a shared helper:
 * BaseImagePluginTask, the file uploader or UploadVideoPluginTask. The resulting JSON comes back
 * through CRNPluginManager.gotoCallback as a success result. Image uploads reuse
 * H5BaseImagePlugin's parameter parsing and result translation.
 */
package ctrip.business.plugin.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.business.plugin.task.BaseImagePluginTask;
import ctrip.business.plugin.task.UploadVideoPluginTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNBaseImagePlugin implements CRNPlugin, Serializable {
    @Override
    public String getPluginName() {
        return "Image";
    }

    @CRNPluginMethod("imageToBase64")
    public void imageToBase64(Activity activity, String funName, final ReadableMap param, final Callback callback) {
        // A null param sends a null path to the Base64 task, and the callback is still called with
        // whatever JSON that task returns.
        String path = null;
        if (param != null) {
            path = param.getString("filePath");
        }
        JSONObject resultJson = BaseImagePluginTask.getImageToBase64JSONObject(path);
        CRNPluginManager.gotoCallback(
                callback,
                CRNPluginManager.buildSuccessMap(funName),
                ReactNativeJson.convertJsonToMap(resultJson)
        );
    }

    @CRNPluginMethod("uploadImages")
    public void uploadImages(Activity activity, String funName, final ReadableMap map, final Callback callback) {
        H5BaseImagePlugin.Params params = ReactNativeJson.convertToPOJO(map, H5BaseImagePlugin.Params.class);
        // The bridge call never forces upload or asks for Base64 copies; uploadImagesNative is
        // protected so a subclass can pass other flags.
        uploadImagesNative(activity, funName, params, callback, false, false);
    }

    protected void uploadImagesNative(Activity activity,
                                      final String funName,
                                      H5BaseImagePlugin.Params params,
                                      final Callback callback,
                                      final boolean forceUpload,
                                      final boolean needImageBase64) {
        CtripFileUploader fileUploader = new CtripFileUploader();
        fileUploader.uploadImageFileList(
                params.parseOptions(),
                params.parseExtraConfig(),
                new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> result) {
                        // Each upload result is translated into an ImageResult; a null result list
                        // produces an empty images array rather than an error.
                        List<H5BaseImagePlugin.ImageResult> images = new ArrayList<>();
                        if (result != null) {
                            for (CtripFileUploader.UploadResultInfo info : result) {
                                H5BaseImagePlugin.ImageResult image = H5BaseImagePlugin.translateImageResult(info);
                                // When requested, the Base64 text is read from the local file path
                                // of that upload result.
                                if (needImageBase64) {
                                    image.imageBase64 = H5BaseImagePlugin.imageToBase64Str(info.localFilePath);
                                }
                                images.add(image);
                            }
                        }
                        JSONObject resultJson = new JSONObject();
                        try {
                            // The list is serialized and reparsed so images nests as an array. A
                            // JSONException is printed and the callback still fires, without the
                            // key.
                            resultJson.putOpt("images", new JSONArray(JsonUtils.toJson(images)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CRNPluginManager.gotoCallback(
                                callback,
                                CRNPluginManager.buildSuccessMap(funName),
                                ReactNativeJson.convertJsonToMap(resultJson)
                        );
                    }

                    @Override
                    public void process(CtripFileUploader.UploadResultInfo info) {
                        // Per-file progress goes out as a message through H5BaseImagePlugin; the
                        // JavaScript callback is used only from complete.
                        H5BaseImagePlugin.sendImageUploadProcessMessage(info);
                    }
                }
        );

    }

    @CRNPluginMethod("uploadVideos")
    public void uploadVideos(Activity activity, final String funName, final ReadableMap map, final Callback callback) {
        UploadVideoPluginTask.VideoUploadParams params = ReactNativeJson.convertToPOJO(map, UploadVideoPluginTask.VideoUploadParams.class);
        // Tags the work as coming from the React Native platform and forwards the task's result
        // JSON unchanged.
        UploadVideoPluginTask.uploadVideoWork(params, InvokFromPlatform.CRN, new UploadVideoPluginTask.UploadVideoCallback() {
            @Override
            public void onUploadVideoResult(JSONObject result) {
                CRNPluginManager.gotoCallback(
                        callback,
                        CRNPluginManager.buildSuccessMap(funName),
                        ReactNativeJson.convertJsonToMap(result)
                );
            }
        });
    }
}
