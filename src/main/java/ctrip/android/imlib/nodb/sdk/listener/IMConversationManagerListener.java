package ctrip.android.imlib.nodb.sdk.listener;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;

import java.util.List;

/**
 * Callbacks for conversation updates, removal results and conversation sync progress.
 */
public interface IMConversationManagerListener {
    /**
     * 会话更新
     * 
     * @param conversation
     */
    void onConversationChanged(List<IMConversation> conversation);

    /**
     * 成功 或者 失败
     * 
     * @param code
     */
    void onConversationRemove(String sessionId, IMResultCallBack.ErrorCode code);

    /**
     * 会话同步状态
     * 
     * @param SyncStatusType
     *            同步类型
     * @param status
     *            同步状态
     */
    public void onConversationSyncStatusChange(int SyncStatusType, boolean status);
}
