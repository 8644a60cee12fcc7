/*
 * Four kinds whose ordinal is the value sent, so their order must not change.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Malfunction kinds, sent by ordinal; 0 is refused by sendMalfunction.
 */
public enum MalfunctionType {
    Unknown, Error, Crash, ANR
}
