/*
 * uploadImagesWork passes the options and extra config parsed from the page's params to
 * CtripFileUploader and turns the upload's two callbacks into the plugin's messages. process
 * forwards each finished image to H5BaseImagePlugin.sendImageUploadProcessMessage. complete
 * converts every result with translateImageResult and calls the callback once.
 */
package ctrip.business.plugin.task;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a page's images through {@link CtripFileUploader} and answers once with
 * {"images": [...]}; each finished image is also announced as upload progress.
 */
@ProguardKeep
public class UploadImagesPluginTask {

    public interface UploadImagesCallback {
        void uploadImagesResult(JSONObject resultJson);
    }

    public static void uploadImagesWork(H5BaseImagePlugin.Params params, InvokFromPlatform platform,
                                        final UploadImagesCallback uploadImagesCallback) {
        // Null params still get an answer, an empty JSON object with no "images" key, so the
        // caller always hears back.
        if (params == null) {
            if (uploadImagesCallback != null) {
                uploadImagesCallback.uploadImagesResult(new JSONObject());
            }
            return;
        }
        new CtripFileUploader().uploadImageFileList(params.parseOptions(), params.parseExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> resultInfos) {
                List<H5BaseImagePlugin.ImageResult> images = new ArrayList<>();
                // A null result list gives "images": [] instead of leaving the key out.
                if (resultInfos != null) {
                    for (CtripFileUploader.UploadResultInfo info : resultInfos) {
                        images.add(H5BaseImagePlugin.translateImageResult(info));
                    }
                }
                JSONObject result = new JSONObject();
                try {
                    // The results go through JsonUtils to a string and back into a JSONArray; if
                    // that parse fails, the error is only printed and the answer goes out without
                    // "images".
                    result.putOpt("images", new JSONArray(JsonUtils.toJson(images)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uploadImagesCallback != null) {
                    uploadImagesCallback.uploadImagesResult(result);
                }
            }

            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                H5BaseImagePlugin.sendImageUploadProcessMessage(info);
            }
        });
    }
}
