/*
 * Protobuf bean with tag 1 for the metadata string and tag 2 for the body bytes; each instance is
 * stamped with its own service code at construction.
 */
package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

import okio.ByteString;

/** An HTTP request carried over SOTP in protobuf: its metadata as JSON text and its raw body. */
public class CtripAppHttpRequestV2 extends CtripBusinessBean {
    public static final String SERVICE_CODE = "32000002";

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String metaData = "";

    /**
     * Defaults to empty bytes, so a request without a body still has a non-null field.
     */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.BYTES)
    public ByteString bodyData = ByteString.EMPTY;

    public CtripAppHttpRequestV2() {
        realServiceCode = SERVICE_CODE;
    }
}
