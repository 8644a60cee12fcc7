/*
 * Declares the fixed set of environments UBT can be pointed at, one constant each.
 */
package com.ctrip.ubt.mobile;

/**
 * The server environment UBT reports to; it picks the collector addresses and config URLs.
 */
public enum Environment {
    DEV, FAT, FWS, LPT, UAT, TEST, PRD
}
