/*
 * Sends playback progress to React Native. The constructor stores the view tag plus current and
 * total time, and dispatch emits onPlayProgressClickCallback with both values as doubles in a
 * single map.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * description : 播放进度回调事件
 *
 */
public class OnVideoPlayerProgressEvent extends Event<OnVideoPlayerProgressEvent> {

    public static final String EVENT_NAME = "onPlayProgressClickCallback";
    /**
     * These initial values never reach the map, because the only constructor always overwrites
     * both fields.
     */
    private double currentTime = 0.00;
    private double totalTime = 0;

    public OnVideoPlayerProgressEvent(final int viewId, double currentTime, double totalTime) {
        super(viewId);
        this.currentTime = currentTime;
        this.totalTime = totalTime;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    /**
     * Both times are forwarded unchanged, so they keep whatever unit the caller used and no ratio
     * is computed here.
     */
    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        //播放进度
        eventData.putDouble("currentTime", currentTime);
        //总时长
        eventData.putDouble("totalTime", totalTime);
        return eventData;
    }
}
