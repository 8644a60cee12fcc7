/*
 * Reports the result of sending a chat message for AI processing: the local id, the server message
 * id and creation time, whether an agent is present, the session id, and a nested status object.
 * Every field is set and read through plain accessors with no logic.
 */
package com.ctrip.implus.lib.network.model;

public class SendAIChatMsgRespModel {
    /**
     * localId and msgId are separate fields, so one response holds both the client-side and the
     * server-side id of the same message.
     */
    private String localId;
    private String msgId;
    private long msgCreateTime;
    /**
     * status is an object reference and stays null until setStatus is called; its code and message
     * are read through its own getters.
     */
    private SendAiChatMsgRespStatus status; //AI加工状态
    private boolean hasAgent;
    private String sessionId;

    public String getLocalId() {
        return localId;
    }

    public long getMsgCreateTime() {
        return msgCreateTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SendAiChatMsgRespStatus getStatus() {
        return status;
    }

    public boolean isHasAgent() {
        return hasAgent;
    }

    public void setHasAgent(boolean hasAgent) {
        this.hasAgent = hasAgent;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setMsgCreateTime(long msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(SendAiChatMsgRespStatus status) {
        this.status = status;
    }

    /**
     * How the AI handled the message (code 0: done).
     */
    public static class SendAiChatMsgRespStatus {

        /**
         * code is an int, so it reads 0 until setCode is called.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
