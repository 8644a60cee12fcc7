/*
 * Protobuf response bean with the same layout as CtripAppHttpRequestV2, tag 1 for metadata and tag
 * 2 for body; both fields start empty, never null.
 */
package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

import okio.ByteString;

/** The HTTP answer to a CtripAppHttpRequestV2: metadata JSON ({"headers": {...}}) and raw body. */
public class CtripAppHttpResponseV2 extends CtripBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String metaData = "";

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.BYTES)
    public ByteString bodyData = ByteString.EMPTY;
}
