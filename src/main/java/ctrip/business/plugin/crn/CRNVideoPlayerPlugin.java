/*
 * Exposes video player controls to React Native under the plugin name "VideoPlayer". One method
 * reports the global mute state back to JavaScript, and the other opens the player activity from
 * the given parameters.
 */
package ctrip.business.plugin.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNVideoPlayerPlugin implements CRNPlugin, Serializable {
    @Override
    public String getPluginName() {
        return "VideoPlayer";
    }

    @CRNPluginMethod("fetchVideoMute")
    public void fetchVideoMute(Activity activity, String funName, ReadableMap map, final Callback callback) {
        // Without a callback there is nothing to answer, so the mute state is not read. On a JSON
        // error the exception is printed and an object without isMute is sent.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildSuccessMap(funName),
                    ReactNativeJson.convertJsonToMap(jsonObject)
            );
        }
    }

    @CRNPluginMethod("showVideoPlayer")
    public void showVideoPlayer(Activity activity, String funName, ReadableMap param, Callback callback) {
        // The player opens only when the parameters convert. No callback is ever called here, so
        // JavaScript receives neither a result nor an error.
        CTVideoPlayerPagerParams params = ReactNativeJson.convertToPOJO(param, CTVideoPlayerPagerParams.class);
        if (params != null) {
            CTVideoPlayerPagerManager.openCTVideoPlayerActivity(activity, params);
        }
    }
}
