/*
 * An ImageView that shows a GIF from a local file path through IMImageLoaderUtil. It reports
 * whether the image could be shown.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;

/**
 * Description : 显示Gif的ImageView
 */
public class IMGifImageView extends AppCompatImageView {

    public IMGifImageView(Context context) {
        super(context);
    }

    public IMGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean showImage(String imageUrl) {
        // Returns false without loading when the path is empty or FileUtil.isFileExist reports no
        // such file.
        if (TextUtils.isEmpty(imageUrl) || !FileUtil.isFileExist(imageUrl)) {
            return false;
        }
        if (imageUrl.startsWith("/")) {
            imageUrl = "file://" + imageUrl;
        }
        // The result is whatever displayGifImage returns.
        return IMImageLoaderUtil.displayGifImage(imageUrl, this);
    }

}
