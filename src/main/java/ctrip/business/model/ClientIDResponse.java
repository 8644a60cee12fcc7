/*
 * A protobuf response bean: tag 1 is the clientID string, which starts empty, and tag 2 is the
 * isNew flag, which is false until a value is decoded.
 */
package ctrip.business.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

/** The client id the gateway gave the device (20 characters), and whether it is a new one. */
public class ClientIDResponse extends CtripBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String clientID = "";

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.BOOL)
    public boolean isNew;
}
