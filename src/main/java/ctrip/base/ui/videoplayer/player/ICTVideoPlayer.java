/*
 * Single-method contract that supplies the key-value map of base fields for log lines.
 */
package ctrip.base.ui.videoplayer.player;

import java.util.Map;

/**
 * A video player as the log helpers see it: the fields every log line of it carries.
 */
public interface ICTVideoPlayer {

    Map<String, Object> getLogBaseMap();
}
