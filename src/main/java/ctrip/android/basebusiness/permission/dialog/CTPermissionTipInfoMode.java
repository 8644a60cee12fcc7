/*
 * Maps a permission type to the title, body text and icon shown in one row of the permission tip
 * dialog. The constructor fills these three values from a switch on the type, then appends a fixed
 * suffix to any non-empty title. The getters only return the stored values. INVALID keeps empty
 * strings and an icon resource of 0, and the dialog skips entries of that type.
 */
package ctrip.android.basebusiness.permission.dialog;

import android.text.TextUtils;

import ctrip.android.basebusiness.R;

public class CTPermissionTipInfoMode {


    /**
     * Starts as INVALID; the constructor overwrites it and sets it back to INVALID in the default
     * branch.
     */
    private PermissionTypeEnum permissionType = PermissionTypeEnum.INVALID;

    private String title = "";
    private String content = "";
    /**
     * Left at 0 when no case matches.
     */
    private int iconRes;

    public CTPermissionTipInfoMode(PermissionTypeEnum permissionType){
        this.permissionType = permissionType;
        switch (permissionType){
            case STORAGE:
                title = "存储";
                content = "添加存储的图片或视频来丰富点评内容、发送社区动态等";
                iconRes = R.drawable.common_permission_tip_storage_icon;
                break;
            case CAMERA:
                title = "相机";
                content = "实现拍摄、扫码、扫描证件等功能";
                iconRes = R.drawable.common_permission_tip_camera_icon;
                break;
            case RECORD_AUDIO:
                title = "麦克风";
                content = "录制音频及发送语音";
                iconRes = R.drawable.common_permission_tip_microphone_icon;
                break;
            case LOCATION:
                title = "位置信息";
                content = "推荐附近的优质旅游资源";
                iconRes = R.drawable.common_permission_tip_location_icon;
                break;
            case CALENDAR:
                title = "日历";
                content = "写入日历实现出行或抢票前的提醒";
                iconRes = R.drawable.common_permission_tip_calendar_icon;
                break;
            case CALL_PHONE:
                title = "拨打电话";
                content = "直接拨打电话，方便联系客服";
                iconRes = R.drawable.common_permission_tip_phone_icon;
                break;
            case DEVICE_INFO:
                title = "设备信息";
                content = "实现信息推送，保障账户和交易安全";
                // DEVICE_INFO reuses the phone icon, so two types share one drawable.
                iconRes = R.drawable.common_permission_tip_phone_icon;
                break;
            default:
                this.permissionType = PermissionTypeEnum.INVALID;
                break;
        }
        // The suffix is appended only when a case set a title, so INVALID keeps an empty title
        // rather than the bare suffix.
        if(!TextUtils.isEmpty(title)){
            title += "权限使用说明";
        }
    }

    public String getContent() {
        return content;
    }

    public int getIconRes() {
        return iconRes;
    }

    public PermissionTypeEnum getPermissionType() {
        return permissionType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * INVALID marks an entry the dialog does not show; every other constant has its own case in
     * the constructor.
     */
    public enum PermissionTypeEnum{
        INVALID,
        STORAGE,
        RECORD_AUDIO,
        CALENDAR,
        CAMERA,
        CALL_PHONE,
        LOCATION,
        DEVICE_INFO
    }
}
