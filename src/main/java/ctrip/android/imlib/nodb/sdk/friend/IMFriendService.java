package ctrip.android.imlib.nodb.sdk.friend;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;

import java.util.List;

/**
 * @功能描述 好友服务
 */
public interface IMFriendService {

    /**
     * 添加黑名单
     * @param uid
     * @param callback
     */
    void addToBlackList(String uid, IMResultCallBack callback);

    /**
     * 移出黑名单
     * @param uid
     * @param callback
     */
    void removeFromBlackList(String uid, IMResultCallBack callback);

    /**
     * 是否在黑明单中
     * @param uid
     * @return boolean
     */
    boolean isInBlackList(String uid);

    /**
     * 获取黑名单列表
     * @return List<String>
     */
    List<String> getBlackList();
}
