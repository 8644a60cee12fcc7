/*
 * Captures a photo or video from the camera and sends it as a message in the current conversation.
 * onClick requests camera and storage permission, plus audio when video sending is enabled for the
 * biz type. On grant, it either opens ChatRecordActivity for in-app shooting (request code 5) or
 * the system camera writing a timestamped JPEG (request code 4). onActivityResult reads the
 * outcome: for code 4 it rebuilds the file path from captureImgName; for code 5 it reads a type
 * and path from the result intent. captureImgName is the state shared between showCapturePhotoView
 * and onActivityResult.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.Manifest;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ChatMediaManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.ChatRecordActivity;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * des: 拍摄选图
 */
public class CameraAction extends BaseAction {

    private static final String AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Name of the latest system-camera capture, set in showCapturePhotoView. While it is null,
     * code 4 results are ignored.
     */
    private String captureImgName;
    /**
     * Application context taken from ContextHolder at construction and used for the permission
     * request and toasts.
     */
    private Context context;

    public CameraAction() {
        super(R.mipmap.implus_chat_media_camera, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_take_photo));
        context = ContextHolder.getContext();
    }

    /**
     * A toast appears only when camera or storage is among the denied permissions, so denying
     * audio alone shows nothing.
     */
    private void handleDeniedPermissions(List<String> deniedPermissions) {
        if (deniedPermissions != null && (deniedPermissions.contains(CAMERA_PERMISSION) || deniedPermissions.contains(STORAGE_PERMISSION))) {
            ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_permission_died));
        }
    }

    private void handleGrantedPermissions(boolean needRecordPer, List<String> grantedPermissions) {
        // Camera and storage must both be granted, otherwise nothing is launched. The input bar is
        // still reset below.
        boolean permissionGrantedSuccess = grantedPermissions != null && grantedPermissions.contains(CAMERA_PERMISSION) && grantedPermissions.contains(STORAGE_PERMISSION);

        if (permissionGrantedSuccess) {
            // Example: when video sending is enabled, all three permissions are granted and the
            // media library loads, in-app recording opens. If audio was denied or the library
            // failed to load, it falls back to the system camera.
            if (needRecordPer && grantedPermissions.contains(AUDIO_PERMISSION)) {
                ChatMediaManager.load(getActivity());
                if (ChatMediaManager.isLoadLibSuccess) {
                    Intent intent = new Intent(ContextHolder.getContext(), ChatRecordActivity.class);
                    getFragment().startActivityForResult(intent, makeRequestCode(5));
                } else {
                    showCapturePhotoView();
                }
            } else {
                showCapturePhotoView();
            }
        }
        // Runs on every granted callback, whether or not a capture screen was launched.
        resetChatInputBar();
    }

    /**
     * A null or empty path sends nothing; the captured file serves as its own thumbnail.
     */
    private void handlePictures(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            sendImageMessage(filePath, filePath);
        }
    }

    private void handleVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            sendVideoMessage(videoPath);
        }
    }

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
     * Same video message shape as the album action, but with extra {"from":"shooting"} and a
     * trailing false. MessageException or IOException is printed and nothing is sent.
     */
    private void sendVideoMessage(String videoPath) {
        try {
            Map<String, String> extra = new HashMap<>();
            extra.put("from", "shooting");

            String extraStr = mapToJsonObject(extra).toString();
            Message message = MessageBuilder.createVideoMessage(getConversation().getType(), getConversation().getPartnerId(), getConversation().getBizType(),
                    SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_video), videoPath, "", "", extraStr, false);
            sendMessage(message);
        } catch (MessageException | IOException e) {
            e.printStackTrace();
        }
    }

    private void showCapturePhotoView() {
        // Current time in milliseconds plus ".jpeg" gives each capture its own file name, so
        // earlier photos are not overwritten.
        captureImgName = System.currentTimeMillis() + ".jpeg";
        File storageDir = ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The app-specific pictures directory is created if missing so the camera app can write
        // the file into it.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File file = new File(storageDir, captureImgName);
        Uri capturePicUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            capturePicUri = FileProvider.getUriForFile(ContextHolder.getContext(), ContextHolder.getContext().getPackageName() + ".fileprovider", file);
        } else {
            capturePicUri = Uri.fromFile(file);
        }
        // start system camera
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI, so the code 4 result reads the file from
        // disk rather than from the result intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturePicUri);
        getFragment().startActivityForResult(captureIntent, makeRequestCode(4));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == android.app.Activity.RESULT_OK) {
            // Rebuilds the same path showCapturePhotoView used, from the pictures directory and
            // the stored name.
            if (requestCode == 4 && captureImgName != null) {
                File storageDir = ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                handlePictures(new File(storageDir, captureImgName).getAbsolutePath());
            } else if (requestCode == 5) {// Handle the callback of the self-contained shooting function.

                // A missing type yields -1, which matches neither branch, so nothing is sent.
                int type = data.getIntExtra("result_data_type", -1);
                String path = data.getStringExtra("intent_path");

                // Type 2 is an image and type 1 a video.
                if (type == 2) {

                    handlePictures(path);

                } else if (type == 1) {

                    handleVideo(path);
                }
            }
        }
    }

    @Override
    public void onClick() {
        // This per-biz-type setting decides both whether audio is requested and, on grant, whether
        // in-app recording can be used.
        boolean needRecordPer = IMPlusSettingManager.getInstance().isVideoSendCheckEnabled(getConversation().getBizType());
        String[] permissionsArr;

        if (needRecordPer) {
            permissionsArr = new String[]{CAMERA_PERMISSION, AUDIO_PERMISSION, STORAGE_PERMISSION};
        } else {
            permissionsArr = new String[]{CAMERA_PERMISSION, STORAGE_PERMISSION};
        }

        PermissionUtils.obtainRequest(context)
                .permission(permissionsArr)
                .onDenied(deniedPermissions -> handleDeniedPermissions(deniedPermissions))
                .onGranted(grantedPermissions -> handleGrantedPermissions(needRecordPer, grantedPermissions))
                .request();
        // Logged after the permission request is issued.
        LogTraceUtils.logEvent103743();
    }
}
