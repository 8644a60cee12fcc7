/*
 * Order matters: the realtime queue must keep ordinal 0 and normal must keep 1.
 */
package com.ctrip.ubt.mobile.common;

/**
 * The two send queues. ConfigManager reads the interval by ordinal: 0 realtime, 1 normal.
 */
public enum UBTPriorityType {
    REALTIME, NORMAL
}
