/*
 * Reports a play/pause button click to React Native. The constructor records the view tag and
 * whether playback is now on, and dispatch emits onPlayOrPauseClickCallback with that flag.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * description : 播放器播放暂停按钮点击的回调事件
 *
 */
public class OnVideoPlayerPlayOrPauseEvent extends Event<OnVideoPlayerPlayOrPauseEvent> {

    public static final String EVENT_NAME = "onPlayOrPauseClickCallback";
    private boolean isPlay;

    public OnVideoPlayerPlayOrPauseEvent(final int viewId, boolean isPlay) {
        super(viewId);
        this.isPlay = isPlay;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        // Key isPlay is the name the script handler reads; true means the player is playing after
        // the click.
        eventData.putBoolean("isPlay", isPlay);
        return eventData;
    }
}
