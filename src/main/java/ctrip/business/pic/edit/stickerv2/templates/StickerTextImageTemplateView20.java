/*
 * Fixed template that inflates a layout holding one text view and one image view, then fills them
 * from the first text and the first image of an item model. A missing or empty list hides the
 * matching view instead, and any further list entries are ignored.
 */
package ctrip.business.pic.edit.stickerv2.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.stickerv2.model.StickerImageModeModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.model.StickerTextModeModel;

public class StickerTextImageTemplateView20 extends StickerTemplateView {

    private SingleTextView mTextView;
    private SingImageView mImageView;

    public StickerTextImageTemplateView20(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs from the base constructor right after removeAllViews, so the inflated content is the
     * only child until setData adds a background image behind it.
     */
    @Override
    public void init() {
        super.init();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView =  inflater.inflate(R.layout.common_multiple_edit_images_sticker_template_20_layout, this, true);
        mTextView = contentView.findViewById(R.id.text_tv);
        mImageView = contentView.findViewById(R.id.image_iv);
    }

    @Override
    public void setData(StickerItemModel model) {
        super.setData(model);
        if (model.getTexts() != null && model.getTexts().size()>0) {
            // Only the first text is used, and it gets the dashed border background through
            // showsDash.
            mTextView.setTextStyleModel(model.getTexts().get(0));
            mTextView.showsDash(true);
        } else {
            mTextView.setVisibility(View.GONE);
        }

        if (model.getImages() != null && model.getImages().size() > 0) {
            mImageView.setImageStyleModel(model.getImages().get(0));
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }
}
