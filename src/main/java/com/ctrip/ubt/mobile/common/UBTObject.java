/*
 * An immutable pair of a trace code and its priority, both set once in the constructor.
 */
package com.ctrip.ubt.mobile.common;

/**
 * A trace template for one code, created by traceWithCode with the trace priority.
 */
public class UBTObject {
    private final String code;
    private final short priority;

    public UBTObject(String code, short priority) {
        this.code = code;
        this.priority = priority;
    }
}
