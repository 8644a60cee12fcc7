package ctrip.business.pic.edit;

/**
 * 图片编辑的定位信息提供者，由业务方实现并通过 CTImageEditLBSConfig 传入
 */
public interface CTImageEditLBSHandler {

    /**
     * 请求定位信息，结果为包含 lbsTitle 的 JSON 字符串
     */
    void requestLBSInfo(Callback callback);

    interface Callback {
        void onResult(String jsonString);
    }
}
