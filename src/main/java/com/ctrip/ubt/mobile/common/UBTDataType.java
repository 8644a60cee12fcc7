/*
 * Declaration order fixes each type's id, so new types must go at the end.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Event types; the ordinal is the message type id that SendDataUtils switches on.
 */
public enum UBTDataType {
    m_pv, m_action, m_metric, m_trace, m_monitor, m_hybrid, m_malfunction, m_private, m_exposure
}
