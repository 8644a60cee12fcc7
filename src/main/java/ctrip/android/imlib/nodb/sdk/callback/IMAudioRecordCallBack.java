package ctrip.android.imlib.nodb.sdk.callback;

/**
 * Called once recording ends, with its length and where it was saved.
 */
public interface IMAudioRecordCallBack {
    /**
     * @param duration 音频时长（秒）
     * @param filePath 临时文件路径
     */
    void onFinished(float duration, String filePath);
}
