/*
 * Declares the share screen's view/presenter pair. The presenter loads conversation pages and
 * shares a message, with its share model, to a chosen conversation. The view refreshes the list,
 * is told when loading completes, and closes the page with a success flag.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.model.IMPlusShareModel;
import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/***
 * 分享消息契约
 */
public interface ShareListContract {
    public interface IShareView extends IView {
        /**
         * hasMore is a plain int code, and this contract declares no constants for it.
         */
        void refreshUI(List<Conversation> data, int hasMore);

        /***
         * 加载内容完成
         */
        void loadConversationComplete();

        /***
         * 结束页面
         */
        void dismissSharePage(boolean successed);
    }

    /**
     * loadType is an int code with no constants declared in this contract.
     */
    public interface ISharePresenter extends IPresenter {

        /*加载会话列表*/
        void loadConversations(int loadType);

        /***
         * 发送消息
         * @param selectedConversation
         * @param message
         */
        void shareToConversation(Conversation selectedConversation, Message message, IMPlusShareModel messageInfo, boolean isSingle);
    }
}
