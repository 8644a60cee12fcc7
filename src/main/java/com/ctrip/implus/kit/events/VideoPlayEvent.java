/*
 * Carries a video message to play and its cover url, copying url, local path and duration out of
 * the message content at construction.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.VideoMessage;

public class VideoPlayEvent {
    public Message bindMessage;
    public String videoUrl;
    public String coverUrl;
    public int videoDuration;
    public String localPath;

    public VideoPlayEvent(Message bindMessage, String coverUrl) {
        this.bindMessage = bindMessage;
        // When the message is null, or its content is not a VideoMessage, videoUrl and localPath
        // stay null and videoDuration stays 0; coverUrl is still set.
        if(bindMessage != null) {
            MessageContent content = bindMessage.getContent();
            if(content instanceof VideoMessage) {
                VideoMessage msg = (VideoMessage) content;
                this.videoUrl = msg.getUrl();
                this.localPath = msg.getPath();
                this.videoDuration = msg.getDuration();
            }
        }
        this.coverUrl = coverUrl;
    }
}
