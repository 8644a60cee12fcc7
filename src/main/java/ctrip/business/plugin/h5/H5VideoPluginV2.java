/*
 * Lets H5 pages on the h5v2 container control video audio and open the native video player. The
 * audio-focus and mute calls delegate to CTVideoPlayerAudioManager, and only fetchVideoMute
 * answers the page. showVideoPlayer parses its arguments into CTVideoPlayerPagerParams and opens
 * the player activity on the UI thread.
 */
package ctrip.business.plugin.h5;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerPagerManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5VideoPluginV2 extends H5Plugin {
    public String TAG = "VideoPlayer_a";

    @JavascriptInterface
    public void audioSessionActive(String args) {
        // A null argument dict or a missing "active" key throws inside the try. It is only
        // printed, so audio focus stays unchanged and the page gets no reply.
        H5URLCommand command = new H5URLCommand(args);
        try {
            JSONObject argumentsDict = command.getArgumentsDict();
            if (argumentsDict.getBoolean("active")) {
                CTVideoPlayerAudioManager.requestAudioFocus();
            } else {
                CTVideoPlayerAudioManager.cancelAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void fetchVideoMute(String args) {
        H5URLCommand command = new H5URLCommand(args);
        // The reply is {"isMute": true|false}, built from the current global mute state.
        JSONObject result = new JSONObject();
        try {
            result.put("isMute", CTVideoPlayerAudioManager.isGlobalMute());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(command.getCallbackTagName(), result);
    }

    @JavascriptInterface
    public void saveGlobaMuteStatus(String args) {
        H5URLCommand command = new H5URLCommand(args);
        // A missing "isMute" key or null arguments are caught, leaving the saved status unchanged.
        // No callback is sent either way.
        JSONObject argumentsDict = command.getArgumentsDict();
        try {
            CTVideoPlayerAudioManager.saveGlobaMuteStatus(argumentsDict.getBoolean("isMute"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showVideoPlayer(final String args) {
        CTVideoPlayerPagerParams params = null;
        try {
            // Parses with fastjson from the arguments of the ctrip.android.view.h5.plugin
            // H5URLCommand. Any failure leaves params null, so no player opens and nothing is
            // reported.
            params = JSON.parseObject(new ctrip.android.view.h5.plugin.H5URLCommand(args).getArgumentsDict().toString(), CTVideoPlayerPagerParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (params != null) {
            final CTVideoPlayerPagerParams finalParams = params;
            // The activity is started from the UI thread via ThreadUtils, using the plugin's
            // h5Activity.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTVideoPlayerPagerManager.openCTVideoPlayerActivity(h5Activity, finalParams);
                }
            });
        }
    }

}
