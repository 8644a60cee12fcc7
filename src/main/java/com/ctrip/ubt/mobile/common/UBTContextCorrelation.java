/*
 * Holds only the two binding modes, with no data or behavior attached.
 */
package com.ctrip.ubt.mobile.common;

/**
 * How events are bound to a page view: by time, or held until the section's page view is known.
 */
public enum UBTContextCorrelation {
    ContextTypeTime, ContextTypeSection
}
