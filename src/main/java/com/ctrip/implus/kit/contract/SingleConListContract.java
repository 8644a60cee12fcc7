/*
 * Declares the single-chat conversation list's view/presenter pair. The presenter requests
 * conversations, loads pages by type and is told of changed conversations, singly or as a list.
 * The view shows a page together with a hasMore code and is told when a refresh or load-more
 * finishes.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

/**
 * 单聊 会话列表页 契约
 */
public interface SingleConListContract {

    /**
     * Load-type codes for loadConversations: 1 starts again from the top, 2 continues from the
     * current page. Unlike the group contract, there is no NORMAL value 0.
     */
    public static final int LOAD_CONVERSATION_TYPE_REFRESH = 1;
    public static final int LOAD_CONVERSATION_TYPE_LOAD_MORE = 2;

    /**
     * hasMore codes are 1 yes, 2 no and 3 unknown, the same values as in the group and
     * system-notify contracts.
     */
    public static final int HAS_MORE_UNKNOW = 3;
    public static final int HAS_MORE_YES = 1;
    public static final int HAS_MORE_NO = 2;

    public interface ISingleConListView extends IView {
        void showConversations(List<Conversation> conversations, int hasMore);
        //刷新完成或者加载完成
        void loadConversationComplate();
    }

    public interface ISingleConListPresenter extends IPresenter {

        /*请求最新会话列表*/
        void requestConversations();

        /**
         * 加载会话
         * @param type refresh 表示刷新，从头开始
         *             loadMore 表示加载更多，从当前页面开始取数据
         */
        void loadConversations(int type);

        /*收到消息或者消息更新*/
        void onConversationChanged(List<Conversation> conversationList);

        /*收到消息或者消息更新*/
        void onConversationChanged(Conversation conversation);



    }
}
