/*
 * Bridges Flutter to the native video player under "TripVideoPlayer". It reads and saves the
 * global mute flag and requests or releases audio focus through CTVideoPlayerAudioManager, and
 * opens the full-screen player page through CTVideoPlayerPagerManager. Only fetchVideoMute sends a
 * result back; the other methods never call callback.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterVideoPlugin extends CTBaseFlutterPlugin {
    public String getPluginName() {
        return "TripVideoPlayer";
    }

    @CTFlutterPluginMethod
    public void fetchVideoMute(Activity activity, FlutterEngine flutterEngine,JSONObject jsonObject,MethodChannel.Result callback) {
        if(callback != null){
            // If the put fails the reply is still sent, with an empty object; a null callback
            // skips the lookup entirely.
            JSONObject rstJson = new JSONObject();
            try {
                rstJson.put("isMute",CTVideoPlayerAudioManager.isGlobalMute());
            }catch (JSONException e){
                e.printStackTrace();
            }
            callback.success(rstJson);
        }
    }

    @CTFlutterPluginMethod
    public void saveGlobaMuteStatus(Activity activity, FlutterEngine flutterEngine,JSONObject jsonObject,MethodChannel.Result callback) {
        try{
            // getBoolean throws when isMute is missing or not convertible to a boolean, and a null
            // jsonObject throws too; the catch then leaves the saved status unchanged.
            Boolean mute = jsonObject.getBoolean("isMute");
            CTVideoPlayerAudioManager.saveGlobaMuteStatus(mute);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @CTFlutterPluginMethod
    public void audioSessionActive(Activity activity, FlutterEngine flutterEngine, JSONObject jsonObject, MethodChannel.Result callback){
        try {
            Boolean active = jsonObject.getBoolean("active");
            // true requests audio focus and false cancels it; a missing or invalid active key
            // takes neither path.
            if(active){
                CTVideoPlayerAudioManager.requestAudioFocus();
            }else {
                CTVideoPlayerAudioManager.cancelAudioFocus();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @CTFlutterPluginMethod
    public void showVideoPlayer(Activity activity, FlutterEngine flutterEngine,JSONObject jsonObject,MethodChannel.Result callback) {
        CTVideoPlayerPagerParams videoPlayerPagerParams = null;
        try{
            videoPlayerPagerParams = JSON.parseObject(jsonObject.toString(),CTVideoPlayerPagerParams.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The page opens only when parsing succeeded; a parse error or null jsonObject is printed
        // and ignored.
        if(videoPlayerPagerParams != null){
            CTVideoPlayerPagerManager.openCTVideoPlayerActivity(activity,videoPlayerPagerParams);
        }
    }
}
