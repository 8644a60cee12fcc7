/*
 * Mirrors the request head's service code, message number and client fields, but with its own tag
 * numbering. A name's tag here can therefore differ from its tag in RequestHead: serviceCode is 4
 * here and 10 there. Fields start as empty strings, Normal and a responseCode of 0.
 */
package ctrip.business.model.header;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

import java.util.ArrayList;

/** The version 6 SOTP response head, read as protobuf after its 4-digit length. */
public class ResponseHead extends CtripBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.ENUM)
    public SerializeCode serializeCode = SerializeCode.Normal;

    /** 0 success, 1 failure (ResponseDataBean's codes). */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32)
    public int responseCode;

    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String clientToken = "";

    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String serviceCode = "";

    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String messageNumber = "";

    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String clientId = "";

    /**
     * Starts as true rather than Java's default of false.
     */
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.BOOL)
    public boolean isLast = true;

    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.REPEATED)
    public ArrayList<Extention> extentionList = new ArrayList<>();
}
