/*
 * Builds a free-form sticker from an item model. setData adds one SingleTextView per text and one
 * SingImageView per image. Each layout pass then moves every child that has a model so its center
 * sits at the model's fractional center point. Text views wrap their content, while image views
 * get a fixed size from toPX. Positions are recomputed in onLayout and onSizeChanged because they
 * depend on both the frame's size and each child's size.
 */
package ctrip.business.pic.edit.stickerv2.templates;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.stickerv2.model.StickerImageModeModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.model.StickerTextModeModel;

public class StickerTextImageTemplateView extends StickerTemplateView {


    public StickerTextImageTemplateView(@NonNull Context context) {
        super(context);
    }

    /**
     * Children without a model are skipped and keep the frame's default placement.
     */
    private void layoutViews() {
        int totalWidth = getWidth();
        int totalHeight = getHeight();

        for (int i = 0; i < getChildCount(); i++) {
            View mChild = getChildAt(i);
            if (mChild instanceof SingleTextView) {
                SingleTextView singleTextView = (SingleTextView) mChild;
                StickerTextModeModel styleModel = singleTextView.getTextStyleModel();
                if (styleModel == null) {
                    continue;
                }
                setViewPosition(singleTextView, totalWidth, totalHeight,
                        singleTextView.getWidth(), singleTextView.getHeight(),
                        styleModel.getCenterX(), styleModel.getCenterY());
            }
        }

        // Images are placed in a second pass after all texts; each child's position depends only
        // on its own model and size, so the pass order does not change the result.
        for (int i = 0; i < getChildCount(); i++) {
            View mChild = getChildAt(i);
            if (mChild instanceof SingImageView) {
                SingImageView singImageView = (SingImageView) mChild;
                StickerImageModeModel styleModel = singImageView.getStickerImageModeModel();
                if (styleModel == null) {
                    continue;
                }
                setViewPosition(singImageView, totalWidth, totalHeight,
                        singImageView.getWidth(), singImageView.getHeight(),
                        styleModel.getCenterX(), styleModel.getCenterY());
            }
        }
    }


    /**
     * centerX and centerY are fractions of the frame, and zero or negative values fall back to
     * 0.5, which centers the child. Example: a 400 px frame, centerX 0.25 and a 100 px child give
     * x = 100 - 50 = 50. childWith / 2 is integer division, so an odd width drops the half pixel.
     */
    private static void setViewPosition(View view, int totalWidth, int totalHeight, int childWith, int childHeight, float centerX, float centerY) {
        if (centerY <= 0) {
            centerY = 0.5f;
        }
        if (centerX <= 0) {
            centerX = 0.5f;
        }
        view.setX(totalWidth * centerX - childWith / 2);
        view.setY(totalHeight * centerY - childHeight / 2);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The children need their layout bounds first, because setX and setY translate each child
        // relative to those bounds.
        super.onLayout(changed, left, top, right, bottom);
        layoutViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutViews();
    }

    @Override
    public void setData(StickerItemModel model) {
        super.setData(model);
        // Children are appended rather than replaced, so calling setData twice leaves the earlier
        // texts and images in the frame.
        if (model.getTexts() != null) {
            for (StickerTextModeModel text : model.getTexts()) {
                SingleTextView textView = new SingleTextView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                addView(textView, params);
                textView.setTextStyleModel(text);
                textView.setBackground(getResources().getDrawable(R.drawable.common_mul_edit_images_sticker_border_stroke_bg));
            }
        }
        if (model.getImages() != null) {
            for (StickerImageModeModel image : model.getImages()) {
                ImageView imageView = new SingImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The image box size comes from the model through toPX: a model width of 200 gives
                // a 100 dip box.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(StickerTemplateView.toPX(image.getWidth()), StickerTemplateView.toPX(image.getHeight()));
                addView(imageView, params);
                showImage(image.getImageUrl(), imageView);
                imageView.setBackground(getResources().getDrawable(R.drawable.common_mul_edit_images_sticker_border_stroke_bg));
            }
        }
        // Requests a new layout pass so onLayout places the newly added children.
        requestLayout();
    }
}
