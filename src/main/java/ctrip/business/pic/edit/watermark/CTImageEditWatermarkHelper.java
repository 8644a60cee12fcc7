/*
 * Adds one watermark strip along the bottom edge of the image frame inside the edit view, and
 * replaces any strip added earlier. The strip's height comes from a dimension resource, and its
 * margins come from the frame.
 */
package ctrip.business.pic.edit.watermark;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.config.CTImageEditWatermarkConfig;

/**
 * @Package: ctrip.business.pic.edit.watermark
 * @Description:图片编辑，水印类
 * @关键类：CTImageEditWatermarkHelper
 * @描述:图片编辑水印文字类
 */
public class CTImageEditWatermarkHelper {

    private CTImageEditView mImageEditView;
    private CTImageEditWatermarkView watermarkView;

    public CTImageEditWatermarkHelper(CTImageEditView imageView) {
        this.mImageEditView = imageView;
    }

    private RectF getFrame() {
        return mImageEditView.getImageEditHelper().getFrame();
    }

    public void addWatermarkView(CTImageEditWatermarkConfig watermarkConfig) {
        RectF frame = getFrame();
        // A zero-width frame means the image is not laid out yet; the call does nothing, and any
        // existing strip stays.
        if (frame.width() == 0) return; //未加载完，不添加
        if (watermarkView != null) {
            try {
                mImageEditView.removeView(watermarkView);
            } catch (Exception ignore) {
            }
        }
        watermarkView = new CTImageEditWatermarkView(mImageEditView.getContext());
        watermarkView.setData(watermarkConfig.getWatermarkIcon(),watermarkConfig.getWatermarkText());

        int height = (int) mImageEditView.getResources().getDimension(R.dimen.edit_images_watermark_view_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.leftMargin = (int) frame.left;
        // Both side margins use frame.left, so the full-width strip is inset equally on each side.
        params.rightMargin = (int) frame.left;
        // Aligns the strip's bottom with the frame's bottom. Example: top 100, frame height 800,
        // strip 40 gives 860.
        params.topMargin = (int) (frame.top + frame.height() - height);

        mImageEditView.addView(watermarkView, params);
    }

}
