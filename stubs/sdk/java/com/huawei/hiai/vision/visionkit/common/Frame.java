/* Stand-in for the Huawei HiAI vision SDK: the image a detector works on. */
package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
