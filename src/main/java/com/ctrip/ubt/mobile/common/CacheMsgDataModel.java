/*
 * Two constructors fill the same fields from different sources. One copies type, builder, priority
 * and routing key out of a MsgDataModel and keeps the model too; the other takes them directly,
 * with an identify and no model.
 */
package com.ctrip.ubt.mobile.common;

/**
 * An event held back until its page view is known: either a whole MsgDataModel waiting for the
 * section's page view, or a body builder waiting for the page view started with identify.
 */
public class CacheMsgDataModel {
    private MsgDataModel msgDataModel;
    private UBTDataType dataType;
    private String identify;
    private Object dataBuilder;
    private short priority;
    private String routing_key;

    public CacheMsgDataModel(MsgDataModel msgDataModel) {
        this.msgDataModel = msgDataModel;
        // A null model leaves every field unset: type and builder stay null and priority is 0.
        if (msgDataModel != null) {
            this.dataType = msgDataModel.getDataType();
            this.dataBuilder = msgDataModel.getDataBuilder();
            this.priority = msgDataModel.getPriority();
            this.routing_key = msgDataModel.getRouting_key();
        }
    }

    public CacheMsgDataModel(UBTDataType dataType, String identify, Object dataBuilder, short priority, String routingKey) {
        this.dataType = dataType;
        // Only this path sets identify; getMsgDataModel returns null for objects built here.
        this.identify = identify;
        this.dataBuilder = dataBuilder;
        this.priority = priority;
        this.routing_key = routingKey;
    }

    public MsgDataModel getMsgDataModel() { return msgDataModel; }

    public UBTDataType getDataType() { return dataType; }

    public String getIdentify() { return identify; }

    public Object getDataBuilder() { return dataBuilder; }

    public short getPriority() { return priority; }

    public String getRouting_key() { return routing_key; }
}
