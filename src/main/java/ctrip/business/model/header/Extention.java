/*
 * A protobuf key and value message whose strings both start empty. Heads carry lists of these as a
 * repeated field: tag 13 in RequestHead and tag 8 in ResponseHead.
 */
package ctrip.business.model.header;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

/** One key and value of a SOTP head's extension list (cookies, trace id, ...). */
public class Extention extends CtripBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String Key = "";

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING)
    public String Value = "";
}
