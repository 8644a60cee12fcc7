/*
 * Lets Flutter open the native album picker in image, video or mixed mode under the plugin name
 * "Photo". The three public methods differ only in the view mode they pass to selectAlbumsFlutter.
 * That method parses the arguments into SelectAlbumParams, converts them with CRNAlbumPlugin into
 * an AlbumConfig and starts AlbumCore. Results are turned into JSON by CRNAlbumPlugin's static
 * helpers and sent back through the MethodChannel.Result.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.CRNAlbumPlugin;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import org.json.JSONObject;

@ProguardKeep
public class FlutterAlbumPlugin extends CTBaseFlutterPlugin {

    public String getPluginName() {
        return "Photo";
    }

    private void selectAlbumsFlutter(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                                     MethodChannel.Result callback, AlbumConfig.ViewMode mode) {
        // Logging runs before the null check, so even a null argument object is recorded with the
        // FLUTTER platform tag.
        CRNAlbumPlugin.logAlbumInitParam(jsonObject, InvokFromPlatform.FLUTTER);
        if (jsonObject == null) {
            return;
        }

        SelectAlbumParams params;
        // A parse failure is swallowed, and null params go on to transToNativeAlbumConfig.
        try {
            params = JSON.parseObject(jsonObject.toString(), SelectAlbumParams.class);
        } catch (Exception e) {
            params = null;
        }

        AlbumConfig configInternal = CRNAlbumPlugin.transToNativeAlbumConfig(params, mode);
        // With no activity or no config nothing starts and no result is sent to Flutter, as also
        // happens when jsonObject is null above.
        if(activity != null && configInternal != null ){
            AlbumCore.create(configInternal).start(activity, new AlbumSelectedCallback() {
                @Override
                public void imageSelected(ArrayList<ImagePickerImageInfo> arrayList) {
                    // Image and video selections each reply with the JSON built for that result
                    // type; both the plain video result and the record-or-edit result go through
                    // getCallbackVideosJsonObject.
                    callback.success(CRNAlbumPlugin.getCallbackImagesJsonObject(arrayList));
                }

                @Override
                public void videoSelected(VideoInfo videoInfo) {
                    callback.success(CRNAlbumPlugin.getCallbackVideosJsonObject(videoInfo));
                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoRecordOrEditInfo) {
                    callback.success(CRNAlbumPlugin.getCallbackVideosJsonObject(videoRecordOrEditInfo));
                }

                // Cancels and filter selections reply with a null result, so the Flutter
                // call completes on those paths.
                @Override
                public void imageSelectedCancel() {
                    callback.success(null);
                }

                @Override
                public void imageFilterSelected(ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo imagePickerImageInfo1) {
                    callback.success(null);
                }

                @Override
                public void videoSelectedCancel() {
                    callback.success(null);
                }

                // Choosing to record sends no result from this callback.
                @Override
                public void videoSelectedRecord() { }
            });
        }
    }

    @CTFlutterPluginMethod
    public void selectImage(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                            MethodChannel.Result callback) {
        // Image-only picker; selectVideo and selectImageAndVideo below differ only in passing
        // VIDEO or MULTI.
        this.selectAlbumsFlutter(activity, flutterEngine, jsonObject, callback, AlbumConfig.ViewMode.IMG);
    }

    @CTFlutterPluginMethod
    public void selectVideo(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                            MethodChannel.Result callback) {
        this.selectAlbumsFlutter(activity, flutterEngine, jsonObject, callback, AlbumConfig.ViewMode.VIDEO);
    }

    @CTFlutterPluginMethod
    public void selectImageAndVideo(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                                    MethodChannel.Result callback) {
        this.selectAlbumsFlutter(activity, flutterEngine, jsonObject, callback, AlbumConfig.ViewMode.MULTI);
    }

}
