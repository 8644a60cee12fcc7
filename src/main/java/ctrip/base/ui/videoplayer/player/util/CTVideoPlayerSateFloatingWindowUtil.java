/*
 * Turns a player state code into a play or pause state and broadcasts it, with the video URL and
 * tag, as a JSON message through CtripEventCenter.
 */
package ctrip.base.ui.videoplayer.player.util;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class CTVideoPlayerSateFloatingWindowUtil {

    public static void sentGlobalPlayState(String videoState,String videoUrl,Object videoTagObject){
        String playState=null;
        if ("1".equals(videoState)) {
            playState="play";
        }else if ("2".equals(videoState)||"4".equals(videoState)) {
            playState="pause";
        }
        // Codes other than 1, 2 and 4 send nothing. A JSON error is only logged, and the message
        // still goes out with the fields set before it.
        if(playState!=null){
            JSONObject object=new JSONObject();
            try {
                object.put("state", playState);
                object.put("url", videoUrl);
                object.put("tag", videoTagObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().sendMessage("CTPlatformPlayerPlayStateEvent",object);
        }
    }
}
