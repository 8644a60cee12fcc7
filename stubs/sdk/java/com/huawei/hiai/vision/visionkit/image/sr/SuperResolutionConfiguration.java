/* Stand-in for the Huawei HiAI vision SDK: the scale and quality of a super-resolution run. */
package com.huawei.hiai.vision.visionkit.image.sr;

public class SuperResolutionConfiguration {

    final float scale;
    final int quality;

    public SuperResolutionConfiguration(float scale, int quality) {
        this.scale = scale;
        this.quality = quality;
    }
}
