package com.ctrip.ubt.mobilev2.common;

/**
 * One packet send: the bytes sent, the channel, and what came back.
 */
public class SendDataModel {
    public byte[] requsetData;
    public byte[] responseData;
    public SendChannels sendChannel;
    public int httpResponseCode;
    public String httpResponseClientIp;

    public SendDataModel(byte[] requsetData) {
        this.requsetData = requsetData;
    }
}
