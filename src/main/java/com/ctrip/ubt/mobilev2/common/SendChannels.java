package com.ctrip.ubt.mobilev2.common;

/**
 * The channel a packet went out on.
 */
public enum SendChannels {
    TCP, TCP_IPV6, HTTP
}
