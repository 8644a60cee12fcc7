package ctrip.business.pic.edit.stickerv2.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.edit.stickerv2.model.StickerImageModeModel;

public class SingImageView extends AppCompatImageView {

    /**
     * Set only through setImageStyleModel and null until then; layout code that reads it skips
     * this view while it is null.
     */
    private StickerImageModeModel model;

    public SingImageView(Context context) {
        super(context);
    }

    public SingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null or empty path returns before any load starts, so the view keeps whatever it already
     * shows.
     */
    private void showImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(new ColorDrawable(Color.TRANSPARENT))
                .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
                .showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT))
                .setTapToRetryEnabled(false)
                .build();
        CtripImageLoader.getInstance().displayImage("file://" + url, SingImageView.this, options);
    }

    public StickerImageModeModel getStickerImageModeModel() {
        return model;
    }

    public void setImageStyleModel(StickerImageModeModel model) {
        this.model = model;
        showImage(this.model.getImageUrl());
    }
}
