/* Stand-in for Tencent LiteAV: the types of the V2 live player. */
package com.tencent.live2;

public class V2TXLiveDef {

    public enum V2TXLivePlayStatus {
        V2TXLivePlayStatusStopped,
        V2TXLivePlayStatusPlaying,
        V2TXLivePlayStatusLoading
    }

    public enum V2TXLiveStatusChangeReason {
        V2TXLiveStatusChangeReasonInternal,
        V2TXLiveStatusChangeReasonLocalStopped,
        V2TXLiveStatusChangeReasonRemoteStopped
    }

    public enum V2TXLiveFillMode {
        V2TXLiveFillModeFill,
        V2TXLiveFillModeFit
    }

    public enum V2TXLiveRotation {
        V2TXLiveRotation0,
        V2TXLiveRotation90,
        V2TXLiveRotation180,
        V2TXLiveRotation270
    }

    /**
     * Only four fields here; the real statistics also carry figures such as CPU load and frame
     * rate.
     */
    public static class V2TXLivePlayerStatistics {
        public int width;
        public int height;
        public int videoBitrate;
        public int audioBitrate;
    }
}
