/*
 * Lets the user pick images or videos from the device album and send them as messages in the
 * current conversation. onClick logs an event and requests write-storage permission. Once it is
 * granted, openPhotoPicker starts the album, which shows images only or both images and videos
 * depending on a per-biz-type setting. Its callback sends images through the ImagePickerImageInfo
 * overload of handlePictures and videos through onSendingVideo. onActivityResult separately turns
 * request-code-2 results from PhotoPicker into image messages through the String-list overload.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.Manifest;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.widget.photopicker.PhotoPicker;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;
import com.ctrip.implus.lib.utils.ContextHolder;

import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * des: 从本地相册选图
 */
public class AlbumAction extends BaseAction {

    /**
     * The only permission requested before the album opens; both permission callbacks look for it
     * in their result list.
     */
    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public AlbumAction() {
        super(R.mipmap.implus_chat_media_pic, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_picture));
    }

    /**
     * Programs which require dangerous [危险] permissions, such as reading files, recording audio, etc.,
     * must explicitly request permission when needed.
     */
    private void checkPermission() {
        PermissionUtils.obtainRequest(ContextHolder.getContext())
                .permission(STORAGE_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> result) {
                        if (result != null && result.contains(STORAGE_PERMISSION)) {

                        }
                    }
                }).onGranted(new PermissionResult<List<String>>() {
            @Override
            public void onResult(List<String> result) {
                // The picker opens only when the granted list contains the storage permission, so
                // a null or unrelated list does nothing.
                if (result != null && result.contains(STORAGE_PERMISSION)) {
                    openPhotoPicker();
                }
            }
        }).request();
    }

    /**
     * Overload for plain path lists taken from PhotoPicker results. Each path is used as both file
     * and thumbnail, messages go out in list order, and a null or empty list sends nothing.
     */
    private void handlePictures(List<String> results) {
        if (results != null && !results.isEmpty()) {
            for (String result : results) {
                sendImageMessage(result, result);
            }
        }
    }

    /**
     * Copies each map entry into a new JSONObject, so {from=selected} becomes {"from":"selected"}.
     * A null map yields an empty object. If put throws, the exception is logged and the entries
     * copied so far are kept.
     */
    private static JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            try {
                for (String key : map.keySet()) {
                    jsonObject.put(key, map.get(key));
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return jsonObject;
    }

    /**
     * Only paths ending in ".mp4" are sent; the check is case-sensitive, so "clip.mp4" is sent
     * while "clip.MP4" or "clip.mov" shows the illegal-format toast. A null or empty path shows a
     * fixed toast instead.
     */
    private void onSendingVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPath.endsWith(".mp4")) {
                sendVideoMessage(videoPath);
            } else {
                Toast.makeText(ContextHolder.getContext(),
                        SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_video_illegal_format), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ContextHolder.getContext(), "video path is null", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPhotoPicker() {
        AlbumConfig config = new AlbumConfig();
        // When video sending is enabled for this conversation's biz type, the album shows mixed
        // media with a selection range of 1 to 60 and a recording range of 1 to 15, in the units
        // AlbumConfig and VideoRecordConfig use. Otherwise it shows images only.
        if (IMPlusSettingManager.getInstance().isVideoSendCheckEnabled(getConversation().getBizType())) {
            config.showViewMode(AlbumConfig.ViewMode.MULTI);
            config.setSelectVideoLongTime(60);
            config.setSelectVideoLessTime(1);

            VideoRecordConfig videoRecordConfig = new VideoRecordConfig();
            videoRecordConfig.setVideoTimeMaxLenth(15);
            videoRecordConfig.setVideoTimeMinLenth(1);
            config.setVideoRecordConfig(videoRecordConfig);
        } else {
            config.showViewMode(AlbumConfig.ViewMode.IMG);
        }
        // Results arrive asynchronously through this callback. Picked videos and recorded or
        // edited videos both go through onSendingVideo. Image cancel, record and filter events
        // take no action, and a video cancel shows a fixed toast.
        AlbumCore.create(config)
                .start(getActivity(), new AlbumSelectedCallback() {
                    @Override
                    public void imageSelectedCancel() {
                    }

                    @Override
                    public void videoSelected(VideoInfo videoInfo) {
                        onSendingVideo(videoInfo.getVideoPath());
                    }

                    @Override
                    public void videoSelectedRecord() {

                    }

                    @Override
                    public void videoSelectedCancel() {
                        Toast.makeText(ContextHolder.getContext(), "视频选择取消", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoRecordOrEditInfo) {
                        onSendingVideo(videoRecordOrEditInfo.getVideoPath());
                    }

                    @Override
                    public void imageSelected(ArrayList<ImagePickerImageInfo> list) {
                        // Resolves to the ArrayList<ImagePickerImageInfo> overload, not the
                        // List<String> one.
                        handlePictures(list);
                    }

                    @Override
                    public void imageFilterSelected(ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo filterFile) {

                    }

                });
    }

    /**
     * Builds an image message from the conversation's type, partner id and biz type. A
     * MessageException is logged and only that image is skipped, so the loops in handlePictures
     * continue with the rest.
     */
    private void sendImageMessage(String filePath, String thumbPath) {
        try {
            Message message = MessageBuilder.creatImageMessage(getConversation().getType(), getConversation().getPartnerId(), getConversation().getBizType(), filePath);
            // Use the local path as the thumbnail shown in the chat.
            ((ImageMessage) message.getContent()).setThumbPath(thumbPath);

            sendMessage(message);
        } catch (MessageException e) {
            L.exception(e);
        }
    }

    /**
     * Sends a video message with a localized title, the extra JSON {"from":"selected"}, two empty
     * string arguments and a trailing true; CameraAction passes false in that position. Any
     * exception is printed and nothing is sent.
     */
    private void sendVideoMessage(@NonNull String videoPath) {
        try {
            Map<String, String> extra = new HashMap<>();
            extra.put("from", "selected");

            String extraStr = mapToJsonObject(extra).toString();
            Message message = MessageBuilder.createVideoMessage(getConversation().getType(), getConversation().getPartnerId(), getConversation().getBizType(),
                    SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_video),
                    videoPath, "", "", extraStr, true);
            sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled, and resultCode is not checked; PhotoPicker extracts the
        // path list from the result intent.
        if (requestCode == 2) {
            List<String> images = PhotoPicker.obtainPathResult(data);
            handlePictures(images);
        }
    }

    @Override
    public void onClick() {
        // The click is logged first; the album itself opens only later, from the
        // permission-granted callback.
        LogTraceUtils.logEvent103742();
        checkPermission();
    }

    /**
     * Album picker overload: each item's originImagePath is sent as both file and thumbnail, and a
     * null or empty list sends nothing.
     */
    private void handlePictures(ArrayList<ImagePickerImageInfo> list) {
        if (list != null && !list.isEmpty()) {
            for (ImagePickerImageInfo info : list) {
                String originImagePath = info.originImagePath;
                sendImageMessage(originImagePath, originImagePath);
            }
        }
    }
}
