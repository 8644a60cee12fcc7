/*
 * Stand-in for the Huawei HiAI vision SDK. There is no HiAI engine on this device: prepare()
 * answers with an error code and a run gives back no image with that code.
 */
package com.huawei.hiai.vision.image.sr;

import android.content.Context;

import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.sr.SuperResolutionConfiguration;

public class ImageSuperResolution {

    public static final int ENGINE_NOT_AVAILABLE = -1;

    private SuperResolutionConfiguration configuration;

    public ImageSuperResolution(Context context) {
    }

    public void setSuperResolutionConfiguration(SuperResolutionConfiguration configuration) {
        this.configuration = configuration;
    }

    public int prepare() {
        return ENGINE_NOT_AVAILABLE;
    }

    public ImageResult doSuperResolution(Frame frame, Object callback) {
        return new ImageResult(null, ENGINE_NOT_AVAILABLE);
    }
}
