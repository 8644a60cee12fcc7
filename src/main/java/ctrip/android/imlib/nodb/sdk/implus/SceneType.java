package ctrip.android.imlib.nodb.sdk.implus;

/**
 * 场景标识，区分ai会话类型。
 */
public class SceneType {
    //机器人会话
    public static final int TYPE_ROBOT = 0;
    //人工会话
    public static final int TYPE_COUNSEL = 1;
}
