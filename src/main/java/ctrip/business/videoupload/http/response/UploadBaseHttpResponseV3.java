/*
 * Base for version 3 responses. It carries a numeric Code and a message, and each subclass returns
 * its own typed content through getContent.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public abstract class UploadBaseHttpResponseV3<T> {
    public int Code;
    public String message;
    public abstract T getContent();

    public static final int STATUS_CODE_SUCCESS = 2000;
    public static final int STATUS_CODE_TOKEN_CHECK_FAILED = 4006;
    public static final int STATUS_CODE_AUTH_FORMAT_ERROR = 4004;
    public static final int STATUS_CODE_AUTH_CHECK_FAILED = 4005;
}
