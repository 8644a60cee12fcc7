/* Stand-in for Tencent's UGC video-editing SDK: the values an edit is described with. */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * Plain field holders for edit results, previews, stickers, subtitles, speed and repeat ranges;
 * this stub declares only a few of the SDK's nested classes.
 */
public class TXVideoEditConstants {

    /** retCode of a generation refused for want of a valid licence. */
    public static final int GENERATE_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static class TXPaster {
        public Bitmap pasterImage;
        public TXRect frame;
        public long startTime;
        public long endTime;
    }

    public static class TXAnimatedPaster {
        public String animatedPasterPathFolder;
        public TXRect frame;
        public long startTime;
        public long endTime;
        public float rotation;
    }

    public static class TXSubtitle {
        public Bitmap titleImage;
        public TXRect frame;
        public long startTime;
        public long endTime;
    }

    public static class TXSpeed {
        public int speedLevel;
        public long startTime;
        public long endTime;
    }

    public static class TXRepeat {
        public long startTime;
        public long endTime;
        public int repeatTimes;
    }
}
