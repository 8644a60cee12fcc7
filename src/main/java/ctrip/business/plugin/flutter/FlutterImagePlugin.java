/*
 * Lets Flutter start image and video uploads under the plugin name "Images". Each method parses
 * its arguments with fastjson into the parameter class its upload task takes, runs that task
 * tagged as FLUTTER, and forwards the result JSON the task reports to the MethodChannel.Result.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.business.plugin.task.UploadImagesPluginTask;
import ctrip.business.plugin.task.UploadVideoPluginTask;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

@ProguardKeep
public class FlutterImagePlugin extends CTBaseFlutterPlugin {

    public String getPluginName() {
        return "Images";
    }

    @CTFlutterPluginMethod
    public void uploadImages(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                             final MethodChannel.Result callback) {
        H5BaseImagePlugin.Params params;
        try {
            // Any parse failure leaves params null, including a null jsonObject, whose toString
            // throws inside the try; the null is still handed to the upload task.
            params = JSON.parseObject(jsonObject.toString(), H5BaseImagePlugin.Params.class);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        UploadImagesPluginTask.uploadImagesWork(params, InvokFromPlatform.FLUTTER,
                new UploadImagesPluginTask.UploadImagesCallback() {
                    // Each result the task reports is passed to Flutter unchanged through success.
                    @Override
                    public void uploadImagesResult(JSONObject resultJson) {
                        callback.success(resultJson);
                    }
                });
    }

    @CTFlutterPluginMethod
    public void uploadVideos(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                             final MethodChannel.Result callback) {
        UploadVideoPluginTask.VideoUploadParams params;
        try {
            // Same parse-then-delegate pattern as uploadImages, using the video task's own params
            // class.
            params = JSON.parseObject(jsonObject.toString(), UploadVideoPluginTask.VideoUploadParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }

        UploadVideoPluginTask.uploadVideoWork(params, InvokFromPlatform.FLUTTER, new UploadVideoPluginTask.UploadVideoCallback() {
            @Override
            public void onUploadVideoResult(JSONObject resultJson) {
                callback.success(resultJson);
            }
        });
    }

}
