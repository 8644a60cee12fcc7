package com.ctrip.implus.lib.model.message;

/**
 * Des: Message异常类
 */

public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the message given to the constructor. It is not passed to Exception, so getMessage()
     * does not return it.
     */
    private String mCause;

    /**
     * 构造器
     *
     * @param cause 异常
     */
    public MessageException(String cause) {
        mCause = cause;
    }

    /**
     * 获取异常
     *
     * @return 异常信息
     */
    public String getErrorCause() {
        return mCause;
    }

}
