/*
 * Defines numeric codes for request and server failures and turns a code into a user-facing
 * Chinese message; any code without its own text gets a generic retry message.
 */
package ctrip.business;

import ctrip.business.comm.Task;

public class ServerExceptionDefine {
    public static final int EXP_ANTI_BOT = 90005;
    public static final int EXP_FORCE_UPDATE = 886886;
    public static final int EXP_FROM_SERVER_COMMON = 10001;
    public static final int EXP_ILLEGAL_PRICE = 90006;
    public static final int EXP_LIMIT = 429;
    public static final int EXP_NETWORK_NOGOOD = 90002;
    public static final int EXP_NETWORK_NOTAVAILABLE = 90001;
    public static final int EXP_NO_SUCH_BUSINESS = 91002;
    public static final int EXP_REQUEST_TIMEOUT = 90003;
    public static final int EXP_SERVICE_FAIL = 90004;

    /**
     * Appends the task's fail type code directly after the message; a null task throws a
     * NullPointerException.
     */
    public static String getErrorMessageWithFailTask(int expCode, Task task) {
        return getExceptionMsg(expCode) + task.getFailTypeCode();
    }

    public static String getExceptionMsg(int expCode) {
        switch (expCode) {
            // The common server code maps to an empty message, so callers show only what they
            // append.
            case EXP_FROM_SERVER_COMMON /* 10001 */:
                return "";
            case EXP_NO_SUCH_BUSINESS /* 91002 */:
                return "没有找到相关服务";
            default:
                // Codes that the outer switch does not match land here; EXP_ANTI_BOT,
                // EXP_FORCE_UPDATE, EXP_LIMIT and any unlisted code reach the generic default.
                switch (expCode) {
                    case EXP_NETWORK_NOTAVAILABLE /* 90001 */:
                        return "未连接到互联网，请检查网络配置。\n您也可以拨打携程客服电话咨询";
                    case EXP_NETWORK_NOGOOD /* 90002 */:
                        return "网络不给力，请稍后再试试吧";
                    case EXP_REQUEST_TIMEOUT /* 90003 */:
                        return "抱歉，加载超时，请重试";
                    case EXP_SERVICE_FAIL /* 90004 */:
                        return "抱歉，加载失败，请重试";
                    case EXP_ILLEGAL_PRICE /* 90006 */:
                        return "获取价格出错，请稍后重试";
                    default:
                        return "出错啦，请您稍后重试";
                }
        }
    }
}
