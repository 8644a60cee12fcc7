/*
 * Holds the settings for one message-type row of the test list. These are its type name, whether
 * the real-time and max-length options are set, whether their checkboxes are shown, and the
 * IMsgSend callback that does the send. MsgTestAdapter reads only the show flags and the callback;
 * it passes the live checkbox states, not the stored option values.
 */
package com.ctrip.ubt.debug;

public class MsgInfo {
    private String type;
    private boolean isRealTime;
    private boolean maxLength;
    private boolean showRealTime;
    private boolean showMaxLength;
    private IMsgSend send;

    /**
     * The parameter order differs from the field order: showRealTime comes before maxLength, so
     * callers must pass the arguments in this order.
     */
    public MsgInfo(String type, boolean isRealTime, boolean showRealTime, boolean maxLength, boolean showMaxLength, IMsgSend send) {
        this.type = type;
        this.isRealTime = isRealTime;
        this.showRealTime = showRealTime;
        this.maxLength = maxLength;
        this.showMaxLength = showMaxLength;
        this.send = send;
    }

    public IMsgSend getSend() {
        return send;
    }

    public String getType() {
        return type;
    }

    public boolean isMaxLength() {
        return maxLength;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public boolean isShowMaxLength() {
        return showMaxLength;
    }

    public boolean isShowRealTime() {
        return showRealTime;
    }

    public void setMaxLength(boolean maxLength) {
        this.maxLength = maxLength;
    }

    public void setRealTime(boolean realTime) {
        isRealTime = realTime;
    }

    public void setSend(IMsgSend send) {
        this.send = send;
    }

    public void setShowMaxLength(boolean showMaxLength) {
        this.showMaxLength = showMaxLength;
    }

    public void setShowRealTime(boolean showRealTime) {
        this.showRealTime = showRealTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Called by a row's send button with the type and the two checkbox states at the moment of the
     * click.
     */
    public interface IMsgSend {
        void invoke(String type, boolean isRealTime, boolean isMaxLength);
    }
}
