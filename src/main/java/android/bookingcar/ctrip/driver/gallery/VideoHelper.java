/*
 * Runs a video pick-and-upload flow for an Activity, driven by a JSON params string. Each helper
 * registers itself in a static map under a millisecond-timestamp id, and that id is put into the
 * gallery intent. startUpload reads localPath and orderId from params, then uploadVideo posts the
 * file as multipart. Upload outcomes go to the stored Callback through deliver, each tagged by
 * fillResult with a status code.
 */
package android.bookingcar.ctrip.driver.gallery;

import android.app.Activity;
import android.bookingcar.ctrip.driver.ohhttp.OkHttpUtils;
import android.bookingcar.ctrip.driver.ohhttp.callback.JsonCallBack;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import net.alhazmy13.mediapicker.Video.VideoConfig;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoHelper {

    private Activity activity;
    private String params;
    private String localPath;
    private String orderId;
    private String helperId;

    /**
     * Static map shared by all instances. An entry stays until unregister is called, and two
     * helpers built in the same millisecond share a key, so the later one replaces the earlier.
     */
    private static HashMap<String, VideoHelper> registry = new HashMap<>();

    public static VideoHelper find(String refId){
        return registry.get(refId);
    }

    public void unregister(){
        registry.remove(helperId);
    }

    public VideoHelper(Activity  activity, String params){
        this.activity = activity;
        this.helperId = Long.toString(System.currentTimeMillis());
        registry.put(helperId, this);
        this.params = params;
    }

    private Callback callback;

    /**
     * If no callback has been set yet, the result is silently dropped.
     */
    public void deliver(JSONObject obj){
        if (callback!=null){
            callback.onResult(obj);
        }
    }

    // status: 0 uploaded, 1 progress, 2 missing file, 3 upload failed
    private JSONObject fillResult(JSONObject jsonObject,int statusCode)throws JSONException{
        jsonObject.put("status",statusCode);
        jsonObject.put("orderId",orderId);
        jsonObject.put("localPath",localPath);
        return jsonObject;
    }

    public void openVideoGallery(Callback callback){

        // Fails fast with an Error rather than an exception, before any callback is stored.
        if (params ==null){
            throw new Error("params must be Not Null when openVideoGallery get called");
        }

        this.callback = callback;
        VideoConfig videoConfig = new VideoConfig();

        // helperId is the registry key, so find(helperId) returns this instance until unregister
        // runs.
        Intent intent = VideoActivity.getCallingIntent(activity,videoConfig,params,helperId);
        activity.startActivity(intent);
    }

    private void uploadVideo() {
        try {
            // params must contain sendData with userID and UsageType. If any is missing, the
            // JSONException is only printed and the callback gets nothing.
            JSONObject sendData = new JSONObject(params).getJSONObject("sendData");
            String userId = sendData.getString("userID");
            int usageType = sendData.getInt("UsageType");
            final JSONObject body = new JSONObject();
            body.put("sendData",sendData);
            File file = TextUtils.isEmpty(localPath) ? null : new File(localPath);
            // An empty or null localPath, or a path with no file on disk, reports status 2 without
            // any network call.
            if (file == null||(!file.exists())){
                this.deliver(fillResult(body,2));
                return;
            }

            OkHttpUtils.post()
                    .addFile("file","upload_video.mp4",new File(localPath))
                    .addParams("UsageType",usageType)
                    .addParams("userID",userId)
                    .addParams("LastModifiedTime",String.valueOf(System.currentTimeMillis()))
                    .url("https://www.upload-host.example/isdebookingvendorweb/wechatzcb/UploadVideo")
                    .build()
                    .execute(new JsonCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The error result reuses body, so it still carries the last progress
                            // value, if any was reported.
                            JSONObject result = body;
                            try{
                                e.printStackTrace();
                                deliver(fillResult(result,3));
                            }catch (JSONException e1){
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            try {
                                // Scales the fraction to a percentage, e.g. 0.25 becomes 25.0. The
                                // same body object is updated on every tick.
                                body.put("progress" , progress*100);
                                deliver(fillResult(body,1));
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(JSONObject obj, int id) {

                            // Status and local fields are added to the server's own response, not
                            // to body.
                            JSONObject result = obj;
                            try{
                                deliver(fillResult(result,0));
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void startUpload(Callback callback){
        this.callback = callback;
        try{
            JSONObject paramsObj = new JSONObject(params);
            // If this parse fails, localPath keeps its earlier value (null on the first call), and
            // uploadVideo then reports status 2 or nothing.
            localPath = paramsObj.getString("localPath");
            orderId = paramsObj.getString("orderId");
        }catch (JSONException e){
            e.printStackTrace();
        }
        uploadVideo();
    }
}
