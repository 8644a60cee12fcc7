/*
 * Opens the native photo detail page from Flutter under the same "PhotoBrowser" name as the React
 * Native plugin. It reuses that plugin's GalleryShowParams type and the shared
 * OpenNativePhotoViewDetailPageTask, with the FLUTTER platform tag.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.photobrowser.CRNPhotoBrowserPlugin;
import ctrip.business.plugin.task.OpenNativePhotoViewDetailPageTask;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

@ProguardKeep
public class FlutterPhotoBrowserPlugin extends CTBaseFlutterPlugin {
    public String getPluginName() {
        return "PhotoBrowser";
    }

    @CTFlutterPluginMethod
    public void showWithScrollCallback(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject,
                                       MethodChannel.Result callback) {
        CRNPhotoBrowserPlugin.GalleryShowParams galleryShowParams;
        try {
            // A parse failure, or a null jsonObject whose toString throws inside the try, leaves
            // galleryShowParams null, and the value is passed to the task as is; the callback is
            // not used.
            galleryShowParams = JSON.parseObject(jsonObject.toString(), CRNPhotoBrowserPlugin.GalleryShowParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            galleryShowParams = null;
        }
        OpenNativePhotoViewDetailPageTask.open(activity, galleryShowParams, InvokFromPlatform.FLUTTER);
    }
}
