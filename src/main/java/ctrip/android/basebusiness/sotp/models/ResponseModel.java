/*
 * Mutable outcome record filled in through setters; only canceled and errorInfo can be read back
 * from it here.
 */
package ctrip.android.basebusiness.sotp.models;

/**
 * The outcome of one service request as a screen sees it: which request, whether it succeeded or
 * was cancelled, and the error code and text when it failed.
 */
public class ResponseModel {
    /**
     * The strings start empty rather than null, so getErrorInfo returns null only if a caller has
     * set null.
     */
    private String businessCode = "";
    /**
     * success and canceled start false and errorCode starts at zero until they are set.
     */
    private boolean success;
    private boolean canceled;
    private int errorCode;
    private String errorInfo = "";

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
