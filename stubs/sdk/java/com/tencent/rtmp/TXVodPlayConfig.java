/* Stand-in for Tencent LiteAV: settings of a TXVodPlayer. */
package com.tencent.rtmp;

public class TXVodPlayConfig {

    int maxBufferSize;

    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }
}
