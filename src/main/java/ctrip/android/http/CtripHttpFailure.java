/*
 * Carries a failed call, its exception and, when a body arrived, its raw bytes to onFailure. Each
 * field stays null until it is set.
 */
package ctrip.android.http;

import okhttp3.Call;

public class CtripHttpFailure {
    private Call call;
    private Exception exception;
    private byte[] responseRawBodyData;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public byte[] getResponseRawBodyData() {
        return responseRawBodyData;
    }

    public void setResponseRawBodyData(byte[] responseRawBodyData) {
        this.responseRawBodyData = responseRawBodyData;
    }
}
