/*
 * Coordinates this player with floating-window players through a global event topic. The player
 * publishes its play and pause states there, with its tag, and listens on the same topic. When a
 * player tagged as the floating window reports "play", any other player that is playing pauses
 * itself. Listening is switched on only when the config allows it, under a random UUID.
 * onReleaseCall uses that UUID to unregister the listener after a final pause notice.
 */
package ctrip.base.ui.videoplayer.player.helper;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CTVideoPlayerFloatingWindowHelper {
    private CTVideoPlayer mCTVideoPlayer;
    private String eventId;
    private static String CT_PLATFORM_PLAYER_PLAYSTATE_EVENT = "CTPlatformPlayerPlayStateEvent";

    private static final String VIDEO_FLOAT_WINDOW_TAG = "VIDEO_FLOAT_WINDOW";

    public CTVideoPlayerFloatingWindowHelper(CTVideoPlayer mCTVideoPlayer) {
        this.mCTVideoPlayer = mCTVideoPlayer;
        if(!CTVideoPlayerMCDConfig.isMCDCloseMutexObserver()) {
            // A unique id per helper lets onReleaseCall remove only this instance's registration.
            eventId = UUID.randomUUID().toString();
            CtripEventCenter.getInstance().register(eventId, CT_PLATFORM_PLAYER_PLAYSTATE_EVENT, new CtripEventCenter.OnInvokeResponseCallback() {
                @Override
                public void invokeResponseCallback(String eventName, JSONObject params) {
                    onEventCallback(params);
                }
            });
        }
    }

    public void onReleaseCall(String videoUrl) {
        // Announces "pause" (state "2") before unregistering, so other listeners see this player
        // stop.
        sentGlobalPlayStateForFloatingWindow("2", videoUrl);
        if(eventId != null){
            CtripEventCenter.getInstance().unregisterAll(eventId);
        }
    }

    private boolean isPause() {
        // Treats a force pause, or a current state code of 4, as paused.
        return mCTVideoPlayer.isForcePauseStatus() || mCTVideoPlayer.getCurrentState() == 4;
    }

    private void onEventCallback( JSONObject params){
        String event = null;
        String tag = null;
        try{
            // opt returns null for a missing key; a value that is not a String makes the cast
            // throw, which leaves the value null.
            event = (String) params.opt("state");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            tag = (String) params.opt("tag");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (event != null && VIDEO_FLOAT_WINDOW_TAG.equals(tag) && !VIDEO_FLOAT_WINDOW_TAG.equals(mCTVideoPlayer.getTag())) { // 1.忽略本身 2.忽略悬浮窗
            // Only a "play" message acts, and only on a player that is not already paused.
            if("play".equals(event) && !isPause()) {
                if (mCTVideoPlayer.isPlayerUseable()) {
                    mCTVideoPlayer.pause();
                }
            }
        }
    }


    /**
     * Maps the player state codes to a message: "1" sends play; "-1", "2" and "4" send pause. "0"
     * and "3" send pause only when the player is force-paused. Any other code sends nothing.
     */
    public void sentGlobalPlayStateForFloatingWindow(String state, String videoUrl){
        String situationState = null;
        if("1".equals( state)){
            situationState = "play";
        }else if("-1".equals( state) || "2".equals( state)|| "4".equals( state)){
            situationState = "pause";
        }else if("0".equals( state) || "3".equals( state)){
            if(mCTVideoPlayer.isForcePauseStatus()){
                situationState = "pause";
            }
        }
        if(situationState != null) {
            JSONObject params = new JSONObject();
            try{
                params.put("state", situationState);
                params.put("url", videoUrl);
                // The sender's tag lets receivers tell whether the message came from a floating
                // window.
                params.put("tag", mCTVideoPlayer.getTag());
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // 2.发消息
            CtripEventCenter.getInstance().sendMessage(CT_PLATFORM_PLAYER_PLAYSTATE_EVENT, params);
        }
    }


    /**
     * Posts the mute flag on the UI thread under a separate event name; it needs no player
     * instance.
     */
    public static void setMessageWhenMuteCall(final boolean mute){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("mute",mute);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                CtripEventCenter.getInstance().sendMessage("CTVideoPlayerMuteStateChangeEvent", params);
            }
        });

    }

}
