/*
 * Wraps a protobuf body builder with its type, priority and routing key until makeMessage turns it
 * into a Message. At that point page and pvid are filled in from the given page view. makeMessage
 * casts the builder by type, so the builder's class must match dataType, or a ClassCastException
 * is thrown.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Exposure;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.Payload;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

/**
 * An event whose body builder is kept until it is made into a Message, so that the page view it
 * belongs to can still be filled in.
 */
public class MsgDataModel {
    private final UBTDataType dataType;
    private final short priority;
    private final Object dataBuilder;
    private final String routing_key;

    public MsgDataModel(UBTDataType dataType, short priority, Object dataBuilder, String routingKey) {
        this.dataType = dataType;
        this.priority = priority;
        this.dataBuilder = dataBuilder;
        this.routing_key = routingKey;
    }

    public UBTDataType getDataType() { return dataType; }

    public short getPriority() { return priority; }

    public Object getDataBuilder() { return dataBuilder; }

    public String getRouting_key() { return routing_key; }

    /**
     * Builds the message; a non-null page view sets the body's page and pvid first.
     */
    public Message makeMessage(PageView pv) {
        // Each branch below sets exactly one payload field and picks the version; ts comes from
        // the same builder.
        Payload.Builder payload = new Payload.Builder();
        Long ts;
        String version;
        switch (dataType) {
            case m_trace:
            case m_private: {
                UserTrace.Builder b = (UserTrace.Builder) dataBuilder;
                // Page and pvid are written into the builder itself, so a second call with another
                // page view overwrites them, while a call with null leaves the earlier values.
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                // m_trace and m_private share UserTrace; the type only decides which payload field
                // gets the body.
                if (dataType == UBTDataType.m_trace) payload.trace(b.build()); else payload.privateTrace(b.build());
                // ts is read after page and pvid are set; a builder with no ts makes the message
                // use the current time below.
                ts = b.ts; version = Constant.TRACE_VERSION;
                break;
            }
            case m_metric: {
                UserMetric.Builder b = (UserMetric.Builder) dataBuilder;
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                payload.metric(b.build());
                ts = b.ts; version = Constant.METRIC_VERSION;
                break;
            }
            case m_action: {
                UserAction.Builder b = (UserAction.Builder) dataBuilder;
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                payload.action(b.build());
                ts = b.ts; version = Constant.ACTION_VERSION;
                break;
            }
            case m_monitor: {
                Monitor.Builder b = (Monitor.Builder) dataBuilder;
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                payload.monitor(b.build());
                ts = b.ts; version = Constant.MONITOR_VERSION;
                break;
            }
            case m_exposure: {
                Exposure.Builder b = (Exposure.Builder) dataBuilder;
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                payload.exposure(b.build());
                ts = b.ts; version = Constant.EXPOSURE_VERSION;
                break;
            }
            case m_malfunction: {
                Malfunction.Builder b = (Malfunction.Builder) dataBuilder;
                if (pv != null) b.page(pv.page).pvid(pv.pvid);
                payload.malfunction(b.build());
                ts = b.ts; version = Constant.MALFUNCTION_VERSION;
                break;
            }
            // m_pv and m_hybrid have no branch, so for them the result is null, not a Message.
            default:
                return null;
        }
        // Private traces travel as m_trace, with their own type id.
        String type = dataType == UBTDataType.m_private ? UBTDataType.m_trace.name() : dataType.name();
        // The type id is the ordinal of the real type, so a private trace goes out named m_trace
        // with type id 7 rather than 3.
        return new Message(type, dataType.ordinal(), version, priority,
                ts == null ? System.currentTimeMillis() : ts, payload.build(), routing_key);
    }
}
