/*
 * Binds a video chat message to a cover image with a play icon and size and duration labels, and
 * turns a tap on the cover into a VideoPlayEvent that carries the message and its cover URL.
 * setData must run first, because it stores the video model and derives the cover URL that
 * playVideo later sends. The cover comes from the local video path for right-side messages whose
 * file still exists. Otherwise it comes from a URL built from the video's server address. Forward
 * is the only pop-up action offered.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.VideoPlayEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.RCLayout.VideoOverlayImageView;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.VideoMessage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoMessageHolder extends BaseMessageHolder<VideoMessage> {
    private final VideoOverlayImageView coverImageView;
    private final VideoOverlayImageView playIcon;
    private final TextView              tvVideoTime;
    private final TextView              tvVideoSize;
    private       VideoMessage          videoMessage;
    /**
     * Cover URL derived in setData by getVideoCover. It is null when the message has no server
     * URL, and loadCoverFromServerUrl then shows the default image.
     */
    private       String                coverUrl;


    public VideoMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        coverImageView = itemView.findViewById(R.id.chat_message_video);
        tvVideoSize = itemView.findViewById(R.id.tv_video_size);
        tvVideoTime = itemView.findViewById(R.id.tv_video_time);
        playIcon = itemView.findViewById(R.id.img_play);
        coverImageView.setOnLongClickListener(onPopWindowLongClickListener);
        coverImageView.setOnClickListener((v)->playVideo(v));
        // 首次绘制前将测量尺寸固定为布局参数
        coverImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first keeps this to a single run per view, and returning
                // true lets the pending draw go ahead.
                coverImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
                params.width = coverImageView.getMeasuredWidth();
                params.height = coverImageView.getMeasuredHeight();
                coverImageView.setLayoutParams(params);
                return true;
            }
        });
    }

    private void playVideo(View v) {
        // Taps are ignored when no message is bound or it has no content, and when the video has
        // neither a local path nor a server URL.
        if (message == null || message.getContent() == null) return;
        if (TextUtils.isEmpty(videoMessage.getPath()) &&
            TextUtils.isEmpty(videoMessage.getUrl())) return;
        EventBusManager.postEventOnUiThread(new VideoPlayEvent(message,coverUrl));
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_video_right :
               R.layout.implus_recycle_item_chat_video_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays
                .asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    public void setData(Message baseMessage, VideoMessage model, Conversation conversation, List<GroupMember> members) {
        super.setData(baseMessage, model, conversation, members);
        coverImageView.setImageLength(180,320);
        playIcon.setImageLength(180,320);
        videoMessage = model;
        coverUrl = getVideoCover(videoMessage);
        String localPath = model.getPath();
        // A local cover is used only on the right side and only if the file at the path still
        // exists. In every other case, including left-side messages that have a local path, the
        // server cover is loaded.
        if (right && !TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            loadCoverFromLocal(model.getPath(), coverImageView);
        } else{
            loadCoverFromServerUrl(coverUrl, coverImageView);
        }
        tvVideoSize.setText(FileUtil.formatFileSize(model.getSize()));
        String time = formatVideoTime(model.getDuration());
        if (!TextUtils.isEmpty(time)) {
            tvVideoTime.setText(time);
        }
    }


    public String getLocalId() {
        return message.getLocalId();
    }

    public void onProgress(long progress, long max) {
    }

    /**
     * 格式化时间 时：分：秒 或 分：秒格式
     */
    private String formatVideoTime(int duration) {
        // Treats duration as seconds: 45 gives "00:45", 125 gives "02:05" and 3725 gives
        // "01:02:05".
        if (duration < 60) {  // 0:01 ~ 0:59
            return String.format("00:%02d", duration % 60);
        } else if (duration < 3600) {  // 1:00 ~ 59:59
            return String.format("%02d:%02d", duration / 60, duration % 60);
        } else {  // 1:00:00 ~
            return String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60);
        }
    }

    /**
     * 返回对应视频地址的封面地址
     */
    private String getVideoCover(VideoMessage videoMessageReceive) {
        String urlOri = videoMessageReceive.getUrl();
        // Without a server URL no cover URL is built, even when the cover value itself is
        // absolute.
        if (!TextUtils.isEmpty(urlOri)) {
            if (videoMessageReceive.getCover().startsWith("http://") || videoMessageReceive.getCover().startsWith("https://")) {
                return videoMessageReceive.getCover(); // 视频封面已含域名地址
            }
            // A relative cover name replaces the last path segment of the video URL, so url
            // x/y/v.mp4 with cover c.jpg gives x/y/c.jpg. A URL with no slash yields null.
            int index = urlOri.lastIndexOf("/");
            if (index > -1) {
                String coverUrl = urlOri.substring(0, index + 1) + videoMessageReceive.getCover();
                return coverUrl;
            }
        }
        return null;
    }

    private void loadCoverFromLocal(String path, ImageView coverImageView) {
        IMImageLoaderUtil.displayImage(path,coverImageView,R.drawable.implus_image_default);
    }

    private void loadCoverFromServerUrl(String coverUrl, ImageView coverImageView) {
        // Cover为空时使用默认图片占位
        if(TextUtils.isEmpty(coverUrl)) {
            coverImageView.setImageResource(R.drawable.implus_image_default);
            return;
        }
        IMImageLoaderUtil.displayImage(coverUrl,coverImageView,R.drawable.implus_image_default);
    }
}
