/*
 * Base frame for sticker templates: setData applies an item's background color and background
 * image, and subclasses add their own children on top. The background image view is created lazily
 * and inserted at index 0, so it stays behind children added earlier or later. The static helpers
 * showImage and toPX are shared with subclasses for loading local files and converting model sizes
 * to pixels.
 */
package ctrip.business.pic.edit.stickerv2.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.foundation.util.DeviceUtil;

public abstract class StickerTemplateView extends FrameLayout implements View.OnClickListener {
    private ImageView mBgImageView;

    public StickerTemplateView(@NonNull Context context) {
        super(context);
        init();
    }

    public StickerTemplateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerTemplateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside each constructor, so an override executes before the subclass's own field
     * initializers; fields assigned in an override must not have initializers, or those would
     * overwrite them.
     */
    public void init(){
        removeAllViews();
    }

    /**
     * Follows the same rules as SingImageView: an empty path is ignored, and the path is read as a
     * local file with transparent placeholders.
     */
    protected static void showImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(new ColorDrawable(Color.TRANSPARENT))
                .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
                .showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT))
                .setTapToRetryEnabled(false)
                .build();
        CtripImageLoader.getInstance().displayImage("file://" + url, imageView, options);
    }

    /**
     * Halves the model value and converts the result from dip to pixels; zero or negative input
     * gives 0, and 100 becomes 50 dip before conversion.
     */
    public static int toPX(float dipValue) {
        if (dipValue <= 0) {
            return 0;
        }
        return DeviceUtil.getPixelFromDip(dipValue / 2.0f);
    }

    @Override
    public void onClick(View v) {

    }

    public void setData(StickerItemModel model) {
        try {
            // An unparsable color is caught and leaves the background unchanged; the background
            // image step below still runs.
            if (!TextUtils.isEmpty(model.getBgColor())) {
                setBackgroundColor(Color.parseColor(model.getBgColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(model.getBgImageUrl())) {
            // Reusing one view across calls keeps repeated setData calls from stacking extra
            // background images.
            if (mBgImageView == null) {
                mBgImageView = new ImageView(getContext());
                addView(mBgImageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            showImage(model.getBgImageUrl(), mBgImageView);
        }
    }
}
