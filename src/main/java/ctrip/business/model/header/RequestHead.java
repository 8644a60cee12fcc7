/*
 * Each field is a protobuf field identified by its annotation tag, so the tag numbers fix the wire
 * layout and must not change, whatever the field names or their order. Strings start empty and the
 * encoding starts as Normal, so a head that is never filled in still has a value in every field.
 */
package ctrip.business.model.header;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

import java.util.ArrayList;

/** The version 6 SOTP request head, sent as protobuf after its 4-digit length. */
public class RequestHead extends CtripBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.ENUM)
    public SerializeCode serializeCode = SerializeCode.Normal;

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING)
    public String systemCode = "";

    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String language = "";

    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String userId = "";

    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String clientId = "";

    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String clientToken = "";

    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String clientVersion = "";

    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.STRING)
    public String sourceId = "";

    @ProtoBufferField(tag = 9, type = ProtoBufferField.Datatype.STRING)
    public String exSourceId = "";

    @ProtoBufferField(tag = 10, type = ProtoBufferField.Datatype.STRING)
    public String serviceCode = "";

    @ProtoBufferField(tag = 11, type = ProtoBufferField.Datatype.STRING)
    public String messageNumber = "";

    @ProtoBufferField(tag = 12, type = ProtoBufferField.Datatype.STRING)
    public String authToken = "";

    /**
     * The REPEATED label makes tag 13 a list of embedded Extention messages, one per key and
     * value. The list starts empty rather than null.
     */
    @ProtoBufferField(tag = 13, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.REPEATED)
    public ArrayList<Extention> extentionList = new ArrayList<>();

    @ProtoBufferField(tag = 14, type = ProtoBufferField.Datatype.STRING)
    public String appId = "";
}
