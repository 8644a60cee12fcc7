/*
 * Defines the checked exception that carries a numeric error code for failed HTTP requests,
 * together with the code constants and a mapper from standard networking exceptions to those
 * codes. Callers such as the event manager read errorCode to classify a failure, and call
 * isTCPError before casting to the TCP subclass.
 */
package ctrip.android.httpv2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class CTHTTPException extends Exception {

    public final static int UNKNOWN_ERROR = -120;
    public final static int HTTP_UNKNOWN_HOST_ERROR = -100;
    public final static int HTTP_SSL_ERROR = -102;
    public final static int HTTP_CONNECTION_ERROR = -103;
    public final static int HTTP_TIMEOUT_ERROR = -109;
    public final static int SERIALIZE_ERROR = -105;
    public final static int DESERIALIZE_ERROR = -106;
    public final static int HTTP_STATUS_CODE_ERROR = -107;
    public final static int HTTP_IO_ERROR = -120; // 同UNKNOWN_ERROR, HTTP failed with IO exception
    public final static int SOA_ACK_ERROR=-9002;
    public final static int FORBID_ALL_REQ_ERROR = -122;
    public final static int BACKGROUND_NOT_SEND_ERROR = -121;

    public final static int TCP_CONNECTION_ERROR = 7001;
    public final static int TCP_OTHER_ERROR = 7002;

    /**
     * Set once in the constructor to whatever code the thrower passes, usually one of the
     * constants above.
     */
    public final int errorCode;
    private byte[] responseRawBodyData;

    public CTHTTPException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public static boolean isTCPError(CTHTTPException e){
        return e != null && e instanceof CTHTTPOverTcpException;
    }

    /**
     * Checks the specific IOException subclasses before the general IOException test, since
     * otherwise they would all map to HTTP_IO_ERROR; e.g. a SocketTimeoutException gives -109. A
     * wrapper whose cause is a CTHTTPException with the timeout code is also reported as a
     * timeout, even when the wrapper itself is an IOException.
     */
    public static int parseHTTPExceptionToCode(Throwable throwable){
        if (throwable instanceof UnknownHostException){
            return HTTP_UNKNOWN_HOST_ERROR;
        } else if (throwable instanceof NoRouteToHostException){
            return HTTP_UNKNOWN_HOST_ERROR;
        } else if (throwable instanceof SSLException){
            return HTTP_SSL_ERROR;
        } else if (throwable instanceof SocketTimeoutException) {
            return HTTP_TIMEOUT_ERROR;
        } else  if (throwable instanceof ConnectException) {
            return HTTP_CONNECTION_ERROR;
        } else if (throwable.getCause() != null && throwable.getCause() instanceof CTHTTPException && ((CTHTTPException) throwable.getCause()).errorCode == HTTP_TIMEOUT_ERROR){
            return HTTP_TIMEOUT_ERROR;
        } else if (throwable instanceof IOException){
            return HTTP_IO_ERROR;
        } else
            return UNKNOWN_ERROR;
    }

    public byte[] getResponseRawBodyData() {
        return responseRawBodyData;
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public void setResponseRawBodyData(byte[] responseRawBodyData) {
        this.responseRawBodyData = responseRawBodyData;
    }

}
