/*
 * Declares the group conversation list's view/presenter pair and shared int codes. The load-type
 * codes go to loadConversations and loadConversationsWithStar. The hasMore codes go to
 * showConversations. The presenter also takes conversation changes and star (top) settings.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

/**
 * 群聊 会话列表页 契约
 */
public interface GroupConListContract {
    /*刷新会话*/
    public static final int LOAD_CONVERSATION_TYPE_REFRESH = 1;
    /*加载更多会话*/
    public static final int LOAD_CONVERSATION_TYPE_LOAD_MORE = 2;

    /*默认加载类型*/
    public static final int LOAD_CONVERSATION_NORMAL = 0;


    /**
     * hasMore codes: 1 yes, 2 no, 3 unknown. The value 0 here is only the NORMAL load type, not a
     * hasMore code.
     */
    public static final int HAS_MORE_UNKNOW = 3;
    public static final int HAS_MORE_YES = 1;
    public static final int HAS_MORE_NO = 2;

    public interface IGroupConListView extends IView {
        void showConversations(List<Conversation> conversations, int hasMore);

        //刷新完成或者加载完成
        void loadConversationComplate();
    }

    /**
     * setConversationStar takes an int setTop, not a boolean; which ints are accepted is up to the
     * implementation.
     */
    public interface IGroupConListPresenter extends IPresenter {
        /*请求最新会话列表*/
        void requestConversations();

        /**
         * 加载会话
         *
         * @param type refresh 表示刷新，从头开始
         *             loadMore 表示加载更多，从当前页面开始取数据
         */
        void loadConversations(int type);

        /*收到消息或者消息更新*/
        void onConversationChanged(List<Conversation> conversationList);

        /*收到消息或者消息更新*/
        void onConversationChanged(Conversation conversation);

        /***
         * 设置会话置顶
         * @param conversation
         * @param setTop
         */
        void setConversationStar(Conversation conversation, int setTop);

        /***
         * 加载会话
         * @param type
         */
        void loadConversationsWithStar(int type);
    }

}
