/*
 * A protobuf request bean whose constructor sets realServiceCode to the fixed code, so every new
 * instance goes to that service. deviceID and ubtVID are sent as tags 1 and 2 and stay empty
 * strings unless set.
 */
package ctrip.business.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

/** Asks the SOTP gateway for this device's client id. */
public class ClientIDRequest extends CtripBusinessBean {
    public static final String SERVICE_CODE = "95000000";

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String deviceID = "";

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING)
    public String ubtVID = "";

    public ClientIDRequest() {
        realServiceCode = SERVICE_CODE;
    }
}
