package ctrip.android.imlib.nodb.sdk.constant;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 全局变量
 */
public class IMGlobalDefs {

    /**
     * IM_账号系统状态
     */
    @IntDef({CTRIP_C, CTRIP_B, CTRIP_OPENIM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMAccountType {
    }

    /**
     * 携程账号  0
     */
    public static final int CTRIP_C = 0;

    /**
     * B端账号 1
     */
    public static final int CTRIP_B = 1;

    /**
     * openim 2
     */
    public static final int CTRIP_OPENIM = 2;

    /**
     * 会话消息 类型
     */
    @IntDef({IM_MSGTYPE_TEXT, IM_MSGTYPE_IMAGE, IM_MSGTYPE_CARD, IM_MSGTYPE_VIDEO, IM_MSGTYPE_AUDIO, IM_MSGTYPE_FILE, IM_MSGTYPE_LOCATION, IM_MSGTYPE_CUSTOM,IM_MSGTYPE_CUSTOMSYS,
            IM_MSGTYPE_MUC_INVITE, IM_MSGTYPE_MUC_QUIT, IM_MSGTYPE_MUC_KICK, IM_MSGTYPE_MUC_CONFIG, IM_MSGTYPE_MUC_USERCONFIG, IM_MSGTYPE_MUC_DISMISS, IM_MSGTYPE_EMOJI, IM_MSGTYPE_OFFSITE_LOGIN, IM_MSGTYPE_REVOKE
    ,IM_MSGTYPE_MAM_READ,IM_MSGTYPE_MUC_READ, IM_MSGTYPE_TEMPLET, IM_MSGTYPE_MAM_RECEIPTS,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMMessageType {
    }

    /**
     * 文本  0
     */
    public static final int IM_MSGTYPE_TEXT = 0;

    /**
     * 图片  1
     */
    public static final int IM_MSGTYPE_IMAGE = 1;

    /**
     * 图文 2
     */
    public static final int IM_MSGTYPE_CARD = 2;

    /**
     * 视频 3
     */
    public static final int IM_MSGTYPE_VIDEO = 3;

    /**
     * 语音 4
     */
    public static final int IM_MSGTYPE_AUDIO = 4;

    /**
     * 文件 5
     */
    public static final int IM_MSGTYPE_FILE = 5;

    /**
     * 位置 6
     */
    public static final int IM_MSGTYPE_LOCATION = 6;

    /**
     * 自定义（通过协议接收到的）7
     */
    public static final int IM_MSGTYPE_CUSTOM = 7;

    /**
     * 自定义（本地产生的系统消息）
     */
    public static final int IM_MSGTYPE_CUSTOMSYS = 1007;

    /**
     * 表情 8
     */
    public static final int IM_MSGTYPE_EMOJI = 8;

    /**
     * 提示 9
     */
    public static final int IM_MSGTYPE_REMIND = 9;

    /**
     * 模板消息 10
     */
    public static final int IM_MSGTYPE_TEMPLET = 10;

    /**
     * 群里发出邀请 1001
     */
    public static final int IM_MSGTYPE_MUC_INVITE = 1001;

    /**
     * 群里某个人退出 1002
     */
    public static final int IM_MSGTYPE_MUC_QUIT = 1002;

    /**
     * 某个人被踢出群 1003
     */
    public static final int IM_MSGTYPE_MUC_KICK = 1003;

    /**
     * 群配置信息改变 1004
     */
    public static final int IM_MSGTYPE_MUC_CONFIG = 1004;

    /**
     * 群里某个人的信息改变 1005
     */
    public static final int IM_MSGTYPE_MUC_USERCONFIG = 1005;

    /**
     * 群解散 1006
     */
    public static final int IM_MSGTYPE_MUC_DISMISS = 1006;

    /**
     * 异地登录 1008
     */
    public static final int IM_MSGTYPE_OFFSITE_LOGIN = 1008;

    /**
     * 撤回消息 1009
     */
    public static final int IM_MSGTYPE_REVOKE = 1009;

    /**
     * MAM消息已阅读
     */
    public static final int IM_MSGTYPE_MAM_READ = 1021;

    /**
     * 群消息已阅读
     */
    public static final int IM_MSGTYPE_MUC_READ = 1022;

    /**
     * MAM 消息已送达
     */
    public static final int IM_MSGTYPE_MAM_RECEIPTS = 1023;

    /**
     * 未知消息 -1
     */
    public static final int IM_MSGTYPE_UNKNOW = -1;

    /**
     * IQ好友通知 3001
     */
    public static final int IM_MSGTYPE_IQ_FRIEND_NOTICE = 3001;

    /**
     * IQ文档通知 3002
     */
    public static final int IM_MSGTYPE_IQ_DOCUMENT_NOTICE = 3002;




    /**
     *  文件传输状态
     * */
    @IntDef({TRANSFER_START, TRANSFER_CANCEL, TRANSFER_FINISH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CTChatTransferStatus {
    }

    /**
     * 开始传输5
     */
    public static final int TRANSFER_START = 5;

    /**
     * 取消传输6
     */
    public static final int TRANSFER_CANCEL = 6;

    /**
     * 传输结束7
     */
    public static final int TRANSFER_FINISH = 7;




    /**
     * 回执
     */
    @IntDef({RECEIPT_READED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CTChatReceiptsStatus {
    }

    /**
     * 已阅读 2
     */
    public static final int RECEIPT_READED = 2;




    /**
     * 输入状态
     */
    @IntDef({INACTIVE, TYPING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CTChatInputStatus {
    }

    /**
     * 正常状态 0
     */
    public static final int INACTIVE = 0;

    /**
     * 打字状态 2
     */
    public static final int TYPING = 2;


    /**
     * 会话类型
     */
    @StringDef({SINGLECHAT, GROUPCHAT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CTChatConversationtype {
    }

    /**
     * 单聊
     */

    public static final String SINGLECHAT ="chat";

    /**
     * 群聊
     */
    public static final String GROUPCHAT ="groupchat";


    /**
     * 加载状态
     */
    @IntDef({LOADING,FINISH,TYPING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMSyncStatus {
    }

    /**
     * 加载状态
     */
    public static final int LOADING =0;

    /**
     * 加载完毕
     */
    public static final int FINISH =1;

    /**
     * 网络连接状态
     */
    @IntDef({NET_BROKEN, CONNECTING,CONNECTED,DISCONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMConnectionStatus {
    }

    /**
     * 网络中断 0
     */
    public static final int NET_BROKEN =0;

    /**
     * 正在连接 1
     */
    public static final int CONNECTING =1;

    /**
     * 连接就绪 2
     */
    public static final int CONNECTED =2;

    /**
     * 连接已断开 3
     */
    public static final int DISCONNECTED =3;

    /**
     * 离开状态 4
     */
    public static final int GONE =4;

    /**
     * 加入 1
     */
    public static final int JOININ =1;

    /**
     * 暂停状态 3
     */
    public static final int PAUSED =3;

}
